/*
 * Describes the asset fields a result view can show, each with a display name, a data type, the
 * XML path it is read from, a description and how its value becomes a JavaFX node. The public
 * constants form a fixed catalogue gathered in AVAILABLE_PROPERTIES, which property searches by
 * path. format converts a raw value through the data type and then the formatter. It falls back to
 * plain text when no formatter is set, and to an invalid-value node when conversion or formatting
 * throws.
 */
package arc.mf.widgets.asset;

import arc.gui.jfx.format.InvalidValueFormatter;
import arc.gui.jfx.format.ValueFormatter;
import arc.gui.jfx.widget.format.SizeValueFormatter;
import arc.gui.jfx.widget.format.WidgetFormatter;
import arc.mf.dtype.BooleanType;
import arc.mf.dtype.CiteableIdType;
import arc.mf.dtype.DataType;
import arc.mf.dtype.DateType;
import arc.mf.dtype.LongType;
import arc.mf.dtype.StringType;
import arc.mf.widgets.asset.query.DynamicFormatSpecification;

import javafx.scene.Node;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.Text;

public class AssetProperty {

    public static final AssetProperty ID = new AssetProperty("id", LongType.POSITIVE_ONE, "id", "The identity of the asset.");

    public static final AssetProperty CID = new AssetProperty("cid", CiteableIdType.DEFAULT, "cid", "The citeable identity, if any.");

    public static final AssetProperty NAME = new AssetProperty("name", StringType.DEFAULT, "name", "The name specified, or synthesized.");

    public static final AssetProperty DESCRIPTION = new AssetProperty("description", StringType.DEFAULT, "description", "The description, if any.");

    public static final AssetProperty TYPE = new AssetProperty("type", StringType.DEFAULT, "type", "The logical type.");

    public static final AssetProperty CTIME = new AssetProperty("create time", DateType.DEFAULT, "ctime", "The date and time when the asset was created.");

    public static final AssetProperty MTIME = new AssetProperty("modify time", DateType.DEFAULT, "mtime", "The date and time last modified.");

    public static final AssetProperty CTYPE = new AssetProperty("content type", StringType.DEFAULT, "content/type", "The MIME type of the content.");

    public static final AssetProperty LCTYPE = new AssetProperty("logical content type", StringType.DEFAULT, "content/ltype", "The MIME type to be used for analysis, etc.");

    /**
     * Content size uses a size formatter instead of the type's default value formatter, and has no
     * dynamic format specification.
     */
    public static final AssetProperty CSIZE = new AssetProperty("content size", LongType.DEFAULT, "content/size", "The size of the content, if any.", SizeValueFormatter.INSTANCE, null);

    public static final AssetProperty COLLECTION = new AssetProperty("collection", BooleanType.DEFAULT_TRUE_FALSE, "@collection", "Is this asset an asset collection.",
            new WidgetFormatter<Object, Object>() {

                @Override
                public Node format(Object context, Object data) {
                    if (data instanceof Boolean) {
                        Boolean collection = (Boolean) data;
                        if (collection) {
                            Text t = new Text("Collection");
                            t.setFont(Font.font(null, FontPosture.ITALIC, Font.getDefault().getSize()));
                            return t;
                        }
                    }
                    return null;
                }
            }, null);

    public static final AssetProperty NAMESPACE = new AssetProperty("namespace", StringType.DEFAULT, "namespace", "The path of the namespace that contains the asset.");

    /**
     * property searches this array in this order, and a property built elsewhere is never found by
     * path.
     */
    public static final AssetProperty[] AVAILABLE_PROPERTIES = { ID, CID, NAME, DESCRIPTION, TYPE, CTIME, MTIME, CTYPE, LCTYPE, CSIZE, COLLECTION, NAMESPACE };

    private String _name;

    private DataType _type;

    private String _description;

    private String _xpath;

    private WidgetFormatter _formatter;

    private DynamicFormatSpecification _df;

    /**
     * Linear search for an exact, case-sensitive path match; returns null when no catalogue entry
     * matches, and a null path throws a NullPointerException because equals is called on it.
     */
    public static AssetProperty property(String xpath) {
        for (AssetProperty ap : AVAILABLE_PROPERTIES) {
            if (xpath.equals(ap.xpath())) {
                return ap;
            }
        }
        return null;
    }

    public AssetProperty(String name, DataType type, String xpath, String description, WidgetFormatter formatter, DynamicFormatSpecification df) {
        _name = name;
        _type = type;
        _description = description;
        _xpath = xpath;
        _formatter = formatter;
        _df = df;
    }

    /**
     * Shorthand constructor: formats values with a ValueFormatter for the given type and has no
     * dynamic format specification.
     */
    public AssetProperty(String name, DataType type, String xpath, String description) {
        this(name, type, xpath, description, new ValueFormatter(type), null);
    }

    public String name() {
        return _name;
    }

    public DataType type() {
        return _type;
    }

    public String description() {
        return _description;
    }

    public String xpath() {
        return _xpath;
    }

    /**
     * With no formatter, a null value gives no node and any other value is shown through toString.
     * Otherwise the value is first converted by the data type, so the formatter sees the typed
     * value; any throwable from either step is caught and the raw value goes to the invalid-value
     * formatter instead.
     */
    public Node format(Object value) {
        if (_formatter == null) {
            if (value == null) {
                return null;
            }
            return new Text(value.toString());
        } else {
            try {
                return _formatter.format(this, _type.value(value));
            } catch (Throwable t) {
                return InvalidValueFormatter.INSTANCE.transform(_type, value);
            }
        }
    }

    public WidgetFormatter formatter() {
        return _formatter;
    }
    
    public DynamicFormatSpecification dynamicFormatter() {
        return _df;        
    }
    
    /**
     * Renames this instance in place; the catalogue entries are shared static objects, so renaming
     * one changes its name for every user of that constant.
     */
    public void setName(String n) {
        _name = n;
    }
}
