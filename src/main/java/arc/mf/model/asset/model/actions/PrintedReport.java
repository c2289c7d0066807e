/*
 * Describes a list-scoped report action read from XML: id, name (also used as the label),
 * instructions, output file name and a set of parameters. Each parameter becomes an Element
 * definition with its label, instructions and description, and a default value when one is given.
 * No service is attached, so service returns null.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.dtype.StringType;
import arc.mf.model.service.ServiceRef;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Value;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Collection;

public class PrintedReport implements ActionInLayout {

    /**
     * Holds a parameter's name and the Element built for it. value reads back whatever Value the
     * element currently holds.
     */
    public static class ReportParameter {
        private Element _e;
        private String _name;

        public ReportParameter(XmlDoc.Element xe) throws Throwable {
            _name = xe.value("name");
            String label = xe.value("label");
            String instructions = xe.value("instructions");
            String defaultValue = xe.value("default");
            String description = xe.value("description");

            _e = new Element(_name);
            _e.setLabel(label);
            _e.setInstructions(instructions);
            _e.setDescription(description);

            // Every parameter is an optional string given at most once; no type or count is read
            // from the XML.
            _e.setDataType(StringType.DEFAULT);
            _e.setMaxOccurs(1);
            _e.setMinOccurs(0);
            // A default is attached with DEFAULT binding only when the XML gives one. Otherwise
            // the element starts with no value, and value() returns null.
            if (defaultValue != null) {
                _e.setValue(new Value(defaultValue, Value.Binding.DEFAULT));
            }
        }

        public Element element() {
            return _e;
        }

        public String name() {
            return _name;
        }

        public String value() {
            Value v = _e.value();
            if (v == null) {
                return null;
            }
            return v.toString();
        }

    }

    private String _name;
    private String _instructions;
    private String _id;
    private String _filename;

    private Collection<ReportParameter> _parms;

    public PrintedReport(XmlDoc.Element xe) throws Throwable {
        _id = xe.value("id");
        _name = xe.value("name");
        _instructions = xe.value("instructions");
        _filename = xe.value("filename");
        // Each parameter element becomes one ReportParameter, in the order the elements are
        // returned.
        _parms = xe.elements("parameter", new Transformer<XmlDoc.Element, ReportParameter>() {

            @Override
            public ReportParameter transform(XmlDoc.Element fe) throws Throwable {
                return new ReportParameter(fe);
            }
        });
    }

    public String id() {
        return _id;
    }

    public String name() {
        return _name;
    }

    @Override
    public String label() {
        return _name;
    }

    public Collection<ReportParameter> parameters() {
        return _parms;
    }

    @Override
    public String instructions() {
        return _instructions;
    }

    public String filename() {
        return _filename;
    }

    @Override
    public Scope scope() {
        return Scope.LIST;
    }

    @Override
    public ServiceRef service() {
        return null;
    }
}
