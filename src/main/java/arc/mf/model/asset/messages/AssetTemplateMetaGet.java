/*
 * Fetches an asset in template format and turns each metadata entry in the reply into a metadata
 * definition. The request carries only the asset id and the format. Instantiate then reads the
 * type, qualifiers, requirement, description, instructions and definition element from each
 * asset/meta/metadata element. Subclasses can reuse this parsing and change only the request
 * arguments, using the id accessor.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.object.ObjectMessage;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class AssetTemplateMetaGet extends
        ObjectMessage<List<MetadataDefinition>> {

    private AssetRef _a;

    public AssetTemplateMetaGet(AssetRef a) {
        _a = a;
    }

    /**
     * Wraps the full asset in a new reference, so the other methods work with the reference only.
     */
    public AssetTemplateMetaGet(Asset a) {
        _a = new AssetRef(a);
    }

    @Override
    protected String idToString() {
        return String.valueOf(_a.id());
    }

    @Override
    protected List<MetadataDefinition> instantiate(XmlDoc.Element xe)
            throws Throwable {
        // Builds one definition per metadata element, in document order.
        return Transform.transform(xe.elements("asset/meta/metadata"),
                new Transformer<XmlDoc.Element, MetadataDefinition>() {
                    @Override
                    public MetadataDefinition transform(XmlDoc.Element me)
                            throws Throwable {

                        String type = me.value("@type");
                        String source = me.value("@source");
                        String tag = me.value("@tag");
                        String ns = me.value("@ns");
                        String req = me.value("@requirement");
                        String description = me.value("description");
                        String instructions = me.value("instructions");

                        XmlDoc.Element de = me.element("definition");
                        MetadataDefinition.Qualifiers qs = null;
                        // Qualifiers are built only when at least one of source, tag or ns is
                        // present; otherwise null is passed.
                        if (source != null || tag != null || ns != null) {
                            qs = new MetadataDefinition.Qualifiers(source, tag,
                                    ns);
                        }

                        MetadataDefinition md = new MetadataDefinition(qs,
                                type, de);
                        md.setInstructions(instructions);
                        md.setDescription(description);
                        // The check ignores case, so "Mandatory" counts as mandatory. Any other
                        // value, including a missing attribute, gives OPTIONAL.
                        if ("mandatory".equalsIgnoreCase(req)) {
                            md.setRequirement(MetadataDefinition.Requirement.MANDATORY);
                        } else {
                            md.setRequirement(MetadataDefinition.Requirement.OPTIONAL);
                        }

                        return md;
                    }

                });
    }

    /**
     * @return The ID of the Asset.
     */
    protected long id() {

        // Exposed so that subclasses can write the same id in their own arguments.
        return _a.id();
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        w.add("id", id());
        // Asks for the template format, whose reply instantiate reads under asset/meta/metadata.
        w.add("format", "template");
    }

    @Override
    protected String messageServiceName() {

        return "asset.get";
    }

    @Override
    protected String objectTypeName() {

        return "Asset";
    }

    @Override
    protected ServerRoute serverRoute() {

        return _a.serverRoute();
    }
}
