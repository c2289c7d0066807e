/*
 * Reference to an Actor that is identified by type and name. The overrides give the actor.describe
 * service name and its type and name arguments, and instantiate builds an Actor from a returned
 * element.
 */
package arc.mf.access;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class ActorRef extends ObjectRef<Actor> {

    private long _id;
    private String _type;
    private String _name;

    public ActorRef(String type, String name) {
        // With no id given, the reference stores -1.
        this(-1, type, name);
    }

    public ActorRef(long id, String type, String name) {
        super();
        this._id = id;
        _type = type;
        _name = name;
    }

    public long id() {
        return _id;
    }

    public String type() {
        return _type;
    }

    public String name() {
        return _name;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
        // Only type and name are sent, so the stored id plays no part in the request.
        w.add("type", _type);
        w.add("name", _name);
    }

    @Override
    protected String resolveServiceName() {
        return "actor.describe";
    }

    @Override
    protected Actor instantiate(XmlDoc.Element xe) throws Throwable {
        return new Actor(xe);
    }

    @Override
    public String referentTypeName() {
        return "actor";
    }

    @Override
    public String idToString() {
        // Joins type and name with a space: type "role" and name "admin" give "role admin".
        return _type + " " + _name;
    }

}
