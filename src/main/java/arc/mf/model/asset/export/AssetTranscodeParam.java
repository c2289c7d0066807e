/*
 * Holds one name-value transcode parameter and writes it as a param element whose name attribute
 * carries the name and whose text is the value.
 */
package arc.mf.model.asset.export;

import arc.xml.XmlWriter;

public class AssetTranscodeParam {

    public static final String PARAM = "param";
    public static final String PARAM_NAME = "@name";
    private String _name;
    private String _value;

    public AssetTranscodeParam() {
    }

    public AssetTranscodeParam(String name, String value) {
        _name = name;
        _value = value;
    }

    public String name() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String value() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public void describeAsXml(XmlWriter w) throws Throwable {
        if (w == null) {
            return;
        }
        // Both parts are required; a parameter missing either one is left out of the XML without
        // error.
        if (name() != null && value() != null) {
            w.add(PARAM, new String[] { PARAM_NAME, name() }, value());
        }
    }

}
