/*
 * Holds one sink as the server describes it: its name, an optional type reference and the argument
 * values set for its destination. A Sink is built from a describe reply, while the static sinks()
 * lists the sink names as unresolved SinkRef objects, each of which can later be resolved into a
 * Sink.
 */
package arc.mf.model.sink;

import arc.mf.client.ServerClient;
import arc.mf.client.future.Future;
import arc.mf.model.service.ServiceTransform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.List;

public class Sink {

    private String _name;
    private SinkTypeRef _type;
    private Collection<SinkArgValue> _parms;

    /**
     * Non-static inner class, so each value belongs to an enclosing Sink; the name comes from the
     * name attribute and the value from the element text.
     */
    public class SinkArgValue {

        private String _name;
        private String _value;

        public SinkArgValue(XmlDoc.Element xe) throws Throwable {

            _name = xe.value("@name");
            _value = xe.value();
        }

        public String name() {

            return _name;
        }

        public String value() {

            return _value;
        }
    }

    public Sink(XmlDoc.Element xe) throws Throwable {

        _name = xe.value("@name");

        String typeName = xe.value("destination/type");
        // The destination type is optional; without it, type() returns null.
        if (typeName != null) {

            _type = new SinkTypeRef(typeName);
        }

        // Each destination/arg element becomes one SinkArgValue.
        _parms = xe.elements("destination/arg", new Transformer<XmlDoc.Element, SinkArgValue>() {

            @Override
            public SinkArgValue transform(XmlDoc.Element input) throws Throwable {

                return new SinkArgValue(input);
            }
        });
    }

    public String name() {

        return _name;
    }

    public SinkTypeRef type() {

        return _type;
    }
    
    public Collection<SinkArgValue> parms() {
        
        return _parms;
    }

    public static Future<Collection<SinkRef>> sinks() {

        return SinkRef.LIST.call(new ServiceTransform<Collection<SinkRef>>() {

            @Override
            public Collection<SinkRef> transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {

                // A missing reply element gives a null collection rather than an empty one.
                if (se == null) {

                    return null;
                }

                return se.elements("sink", new Transformer<XmlDoc.Element, SinkRef>() {

                    @Override
                    public SinkRef transform(XmlDoc.Element input) throws Throwable {

                        // Each sink element's text is taken as the sink name.
                        return new SinkRef(input.value());
                    }
                });
            }
        });
    }
}
