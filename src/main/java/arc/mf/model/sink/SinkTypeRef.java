/*
 * Names one sink type and resolves it into a SinkType through sink.type.describe, passing the name
 * as the argument and reading the reply's sink element; the name is also the identifier that
 * idToString reports.
 */
package arc.mf.model.sink;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class SinkTypeRef extends ObjectRef<SinkType> {

    private String _name;

    public SinkTypeRef(String name) {

        _name = name;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {

        w.add("name", _name);
    }

    @Override
    protected String resolveServiceName() {

        return "sink.type.describe";
    }

    @Override
    protected SinkType instantiate(XmlDoc.Element xe) throws Throwable {

        return new SinkType(xe.element("sink"));
    }

    @Override
    public String referentTypeName() {

        return "SINKTYPE";
    }

    @Override
    public String idToString() {

        return _name;
    }
}
