/*
 * Turns a collection of behaviour elements into NamespaceBehaviour objects through
 * Transform.transform, one per element, and keeps them for lookup; behaviours(prefix) filters that
 * collection with each item's matchesPrefix.
 */
package arc.mf.model.asset.namespace.behaviour;

import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Collection;

public class NamespaceBehaviourSet {

    Collection<NamespaceBehaviour> _behaviours;

    public NamespaceBehaviourSet(Collection<XmlDoc.Element> xes) throws Throwable {
        // A null input leaves _behaviours null, so behaviours() then returns null.
        if (xes != null) {
            _behaviours = Transform.transform(xes, new Transformer<XmlDoc.Element, NamespaceBehaviour>() {

                @Override
                public NamespaceBehaviour transform(XmlDoc.Element input) throws Throwable {
                    return new NamespaceBehaviour(input);
                }

            });
        }
    }

    public Collection<NamespaceBehaviour> behaviours() {
        return _behaviours;
    }

    public Collection<NamespaceBehaviour> behaviours(final String prefix) {
        // The same prefix is passed to every item; a null prefix keeps only items whose text is
        // null.
        return Transform.filter(_behaviours, new Predicate<NamespaceBehaviour>() {

            @Override
            public boolean eval(NamespaceBehaviour b) throws Throwable {
                return b.matchesPrefix(prefix);
            }

        });
    }

}
