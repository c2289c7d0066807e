/*
 * Refers to a MIME type by its name string and resolves it through the type.describe service,
 * building a MimeType from the returned type element. Equality, hashing and display use only the
 * type string. resolveMany starts one resolve per reference and joins them into a single future
 * that yields the list of results. parent and isA walk the '/'-separated hierarchy on names alone,
 * with no service call.
 */
package arc.mf.model.type;

import arc.mf.client.future.CombinedFuture;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MimeTypeRef extends ObjectRef<MimeType> {

    /**
     * Every resolve is started before any waiting. rendezvous completes once all of them have, and
     * the continuation unwraps the combined results into a list.
     */
    public static Future<List<MimeType>> resolveMany(Collection<MimeTypeRef> refs) throws Throwable {

        List<Future<MimeType>> fs = new ArrayList<Future<MimeType>>();
        for (MimeTypeRef ref : refs) {
            fs.add(ref.resolve());
        }
        return Future.rendezvous(fs)
                .then(new DerivativeFuture<CombinedFuture<MimeType>, List<MimeType>>() {

                    @Override
                    protected void doFutureWork() throws Throwable {

                        setResult(this.past().result().results());
                    }
                });
    }

    private String _type;

    public MimeTypeRef(String type) {

        _type = type;
    }

    public String type() {

        return _type;
    }

    public String name() {

        return _type;
    }

    @Override
    public int hashCode() {

        return _type.hashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof MimeTypeRef) {
            MimeTypeRef omt = (MimeTypeRef) o;
            return omt.type().equals(this.type());
        }
        return false;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {

        w.add("type", _type);
    }

    @Override
    protected String resolveServiceName() {

        return "type.describe";
    }

    @Override
    protected MimeType instantiate(XmlDoc.Element xe) throws Throwable {

        // The reply must hold a type child, which is handed to MimeType's element constructor.
        return new MimeType(xe.element("type"));
    }

    @Override
    public String referentTypeName() {

        return "Mime Type";
    }

    @Override
    public String idToString() {

        return _type;
    }

    @Override
    public String toString() {

        return _type;
    }

    public MimeTypeRef parent() {

        // Drops everything from the last '/' on, so 'application/vnd.x' gives 'application'.
        int idx = _type.lastIndexOf('/');
        if (idx == -1) {
            return null;
        }
        return new MimeTypeRef(_type.substring(0, idx));
    }

    public boolean isA(MimeTypeRef mt) {

        return this.isA(mt.type());
    }

    /**
     * Compares this type, then each ancestor in turn. 'image/png'.isA('image') is true, while
     * 'image'.isA('image/png') is false, because parents only get shorter.
     */
    public boolean isA(String type) {

        if (this.type().equals(type)) {
            return true;
        }
        MimeTypeRef pt = this.parent();
        if (pt == null) {
            return false;
        }
        return pt.isA(type);
    }

}
