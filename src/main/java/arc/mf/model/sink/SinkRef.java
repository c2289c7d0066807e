/*
 * Names one sink and resolves it into a Sink by calling sink.describe with that name, passing the
 * reply's sink element to the Sink constructor. The name also serves as the identifier and the
 * display string, and LIST names the sink.list service that Sink.sinks() calls.
 */
package arc.mf.model.sink;

import arc.mf.model.service.ServiceRef;
import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class SinkRef extends ObjectRef<Sink> {

    public static final ServiceRef LIST = new ServiceRef("sink.list");

    private String _name;

    public SinkRef(String name) {

        _name = name;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {

        w.add("name", _name);
    }

    @Override
    protected String resolveServiceName() {

        return "sink.describe";
    }

    @Override
    protected Sink instantiate(XmlDoc.Element xe) throws Throwable {

        return new Sink(xe.element("sink"));
    }

    @Override
    public String referentTypeName() {

        return "SINK";
    }

    @Override
    public String idToString() {

        return _name;
    }

    public String name() {

        return _name;
    }

    @Override
    public String toString() {

        return name();
    }

}
