/*
 * Holds one display layout for a model entity: its name, mimetype, the devices, activities,
 * services and languages it applies to, and a list of display blocks. The XML constructor reads an
 * element that holds an entity-layout child plus sibling device, activity, service and language
 * lists. It builds each typed block through layoutBlocks and then sorts all blocks by their order
 * value. Callers then use isFor to test whether the layout suits a given activity and device.
 * serviceEngineType picks the engine from the first block that names one, falling back to the
 * mimetype.
 */
package arc.mf.model.asset.model;

import arc.utils.ListUtil;
import arc.utils.StringUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Layout {

    private String _name;
    private String _mimetype;
    /**
     * Null or empty means the layout is tied to no device, and isFor then accepts only a null
     * device.
     */
    private List<ModelDevice> _devices;
    /**
     * Null or empty means the layout is tied to no activity, and isFor then accepts only a blank
     * activity name.
     */
    private List<String> _activities;
    private List<String> _services;
    /**
     * Both full constructors leave this list sorted by LayoutBlock order, but addBlock and
     * setBlocks do not re-sort it.
     */
    private List<LayoutBlock> _blocks;
    private List<String> _languages;
    @SuppressWarnings("unused")
    private String _xslt;

    public Layout(String name) {

        this(name, null, null, null);
    }

    public Layout(String name, List<ModelDevice> devices, List<String> activities, List<String> services) {

        this(name, devices, activities, services, null);
    }

    /**
     * Null or empty lists leave the matching field null rather than storing an empty list, so the
     * is-associated checks treat both cases alike.
     */
    public Layout(String name, List<ModelDevice> devices, List<String> activities, List<String> services,
            List<LayoutBlock> blocks) {

        setName(name);
        if (!ListUtil.isEmpty(services)) {
            setServices(services);
        }
        if (!ListUtil.isEmpty(devices)) {
            setDevices(devices);
        }
        if (!ListUtil.isEmpty(activities)) {
            setActivities(activities);
        }
        if (!ListUtil.isEmpty(blocks)) {
            setBlocks(blocks);
            // Sorts the caller's own list in place, because setBlocks stores that same reference.
            Collections.sort(_blocks);
        }
    }

    private void setServices(List<String> services) {

        _services = services;
    }

    public Layout(XmlDoc.Element element) throws Throwable {

        // Delegating first sets _name before any block is built, and EntityBlock and RelatedBlock
        // receive it.
        this(element.value("entity-layout/name"));

        XmlDoc.Element layoutElement = element.element("entity-layout");
        _mimetype = layoutElement.value("mimetype");

        _devices = element.elements("device", new Transformer<XmlDoc.Element, ModelDevice>() {

            @Override
            public ModelDevice transform(XmlDoc.Element deviceElement) throws Throwable {

                // Device text is upper-cased to match the enum constant; an unknown name makes
                // valueOf throw IllegalArgumentException, which aborts the whole parse.
                return ModelDevice.valueOf(deviceElement.value().toUpperCase());
            }
        });
        _activities = element.elements("activity", new Transformer<XmlDoc.Element, String>() {

            @Override
            public String transform(XmlDoc.Element activityElement) throws Throwable {

                return activityElement.value();
            }
        });
        _services = element.elements("service", new Transformer<XmlDoc.Element, String>() {

            @Override
            public String transform(XmlDoc.Element serviceElement) throws Throwable {

                return serviceElement.value();
            }
        });
        // Languages must be read before the blocks below, because MetadataBlock and EntityBlock
        // capture _languages when they are built; reading them later would hand those blocks null.
        _languages = element.elements("language", new Transformer<XmlDoc.Element, String>() {

            @Override
            public String transform(XmlDoc.Element languageElement) throws Throwable {

                return languageElement.value();
            }
        });
        // Each block kind is appended in turn and the whole list is then sorted by order.
        // Collections.sort is stable, so blocks with equal order keep this kind sequence: for two
        // blocks both at order 1, one metadata and one query, the metadata block stays first.
        _blocks = ListUtil.addAllTo(_blocks, layoutBlocks(layoutElement, "metadata-block", LayoutBlock.Type.METADATA));
        _blocks = ListUtil.addAllTo(_blocks, layoutBlocks(layoutElement, "children-block", LayoutBlock.Type.CHILDREN));
        _blocks = ListUtil.addAllTo(_blocks, layoutBlocks(layoutElement, "content-block", LayoutBlock.Type.CONTENT));
        _blocks = ListUtil.addAllTo(_blocks, layoutBlocks(layoutElement, "entity-block", LayoutBlock.Type.ENTITY));
        _blocks = ListUtil.addAllTo(_blocks, layoutBlocks(layoutElement, "query-block", LayoutBlock.Type.QUERY));
        _blocks = ListUtil.addAllTo(_blocks,
                layoutBlocks(layoutElement, "instruction-block", LayoutBlock.Type.INSTRUCTIONS));
        _blocks = ListUtil.addAllTo(_blocks, layoutBlocks(layoutElement, "related-block", LayoutBlock.Type.RELATED));
        _blocks = ListUtil.addAllTo(_blocks, layoutBlocks(layoutElement, "embedded-block", LayoutBlock.Type.EMBEDDED));
        _blocks = ListUtil.addAllTo(_blocks,
                layoutBlocks(layoutElement, "collection-block", LayoutBlock.Type.COLLECTION));
        _blocks = ListUtil.addAllTo(_blocks,
                layoutBlocks(layoutElement, "singleton-block", LayoutBlock.Type.SINGLETON));
        _blocks = ListUtil.addAllTo(_blocks, layoutBlocks(layoutElement, "user-block", LayoutBlock.Type.USER));
        _blocks = ListUtil.addAllTo(_blocks, layoutBlocks(layoutElement, "revision-note-block", LayoutBlock.Type.REVISION));
        if (!ListUtil.isEmpty(_blocks)) {
            Collections.sort(_blocks);
        }
    }

    /**
     * Maps every child named blockName to the concrete block class for blockType, so the name and
     * type passed in must agree.
     */
    private List<LayoutBlock> layoutBlocks(XmlDoc.Element element, String blockName, LayoutBlock.Type blockType)
            throws Throwable {

        return element.elements(blockName, new Transformer<XmlDoc.Element, LayoutBlock>() {

            @Override
            public LayoutBlock transform(XmlDoc.Element blockElement) throws Throwable {

                switch (blockType) {
                case METADATA:
                    return new MetadataBlock(blockElement, _languages);
                case CHILDREN:
                    return new ChildrenBlock(blockElement);
                case CONTENT:
                    return new ContentBlock(blockElement);
                case ENTITY:
                    return new EntityBlock(blockElement, _name, _languages);
                case QUERY:
                    return new QueryBlock(blockElement);
                case INSTRUCTIONS:
                    return new InstructionBlock(blockElement);
                case RELATED:
                    return new RelatedBlock(blockElement, _name);
                case EMBEDDED:
                    return new EmbeddedBlock(blockElement);
                case COLLECTION:
                    return new CollectionBlock(blockElement);
                case SINGLETON:
                    return new SingletonBlock(blockElement);
                case USER:
                    return new UserBlock(blockElement);
                case REVISION:
                    return new RevisionBlock(blockElement);
                default:
                    return null;
                }
            }
        });
    }

    public String name() {

        return _name;
    }

    public void setName(String name) {

        _name = name;
    }

    public List<ModelDevice> devices() {

        return _devices;
    }

    public List<String> languages() {

        return _languages;
    }

    private void setDevices(List<ModelDevice> devices) {

        _devices = devices;
    }

    public void addDevice(ModelDevice device) {

        if (_devices == null) {
            _devices = new ArrayList<ModelDevice>();
        }
        _devices.add(device);
    }

    public List<String> activities() {

        return _activities;
    }

    public List<String> services() {

        return _services;
    }

    private void setActivities(List<String> activities) {

        _activities = activities;
    }

    /**
     * The duplicate check uses equals and so is case-sensitive, while isForActivity matches
     * ignoring case.
     */
    public void addActivity(String activity) {

        if (_activities == null) {
            _activities = new ArrayList<String>();
        }
        if (!_activities.contains(activity)) {
            _activities.add(activity);
        }
    }

    /**
     * Returns 0 both for a null block list and for an empty one.
     */
    public int totalBlocks() {

        if (!ListUtil.isEmpty(blocks())) {
            return blocks().size();
        }
        return 0;
    }

    public boolean hasBlocks() {

        return !ListUtil.isEmpty(_blocks);
    }

    public List<LayoutBlock> blocks() {

        return _blocks;
    }

    public void setBlocks(List<LayoutBlock> blocks) {

        _blocks = blocks;
    }

    public String xslt() {

        return _xslt;
    }

    /**
     * Appends without sorting, so the new block lands last whatever its order value.
     */
    public void addBlock(LayoutBlock block) {

        if (_blocks == null) {
            _blocks = new ArrayList<LayoutBlock>();
        }
        _blocks.add(block);
    }

    /**
     * Activity and device must each match on their own. A blank or missing activity name matches
     * only a layout with no activities, and a named activity must appear in the list. A null
     * device matches only a layout with no devices; otherwise the device must be listed. A layout
     * listing activity edit and no devices matches (edit, null), but not (edit, some device) and
     * not (null, null).
     */
    public boolean isFor(ModelActivity activity, ModelDevice device) {

        boolean match = false;
        String activityName = null;

        if (activity != null) {
            activityName = activity.name();
        }
        if (StringUtil.isEmptyOrNullOrWhitespace(activityName)) {
            match = !isAssociatedToActivity();
        }
        else {
            match = isForActivity(activityName);
        }
        if (!match) {
            return false;
        }
        if (device != null) {
            match = isForDevice(device);
        }
        else {
            match = !isAssociatedToDevice();
        }
        if (!match) {
            return false;
        }
        return true;
    }

    public boolean isAssociatedToDevice() {

        if (ListUtil.isEmpty(_devices)) {
            return false;
        }
        return true;
    }

    /**
     * A layout with no devices returns false here, so it never matches a specific device; devices
     * are compared by enum identity.
     */
    public boolean isForDevice(ModelDevice device) {

        if (!isAssociatedToDevice()) {
            return false;
        }
        for (ModelDevice device2 : _devices) {
            if (device2 == device) {
                return true;
            }
        }
        return false;
    }

    public boolean isForActivity(String activity) {

        if (!isAssociatedToActivity()) {
            return false;
        }
        for (String act : _activities) {
            if (act.equalsIgnoreCase(activity)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAssociatedToActivity() {

        if (ListUtil.isEmpty(_activities)) {
            return false;
        }
        return true;
    }

    public String mimetype() {

        return _mimetype;
    }

    /**
     * Walks the blocks in list order and returns the first non-null engine type. With no blocks,
     * or none that names one, it falls back to the mimetype, which may itself be null.
     */
    public String serviceEngineType() {

        if (ListUtil.isNotEmpty(_blocks)) {
            for (LayoutBlock block : _blocks) {
                String serviceEngine = block.serviceEngineType();
                if (serviceEngine != null) {
                    return serviceEngine;
                }
            }
        }
        return mimetype();
    }

}
