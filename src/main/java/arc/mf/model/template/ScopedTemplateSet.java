/*
 * Holds the templates returned by a template query together with the id of the namespace they are
 * being chosen for. templatesFor keeps the templates whose scope covers that namespace and that
 * carry all the requested criteria.
 */
package arc.mf.model.template;

import arc.utils.CollectionUtil;
import arc.utils.ListUtil;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.List;

public class ScopedTemplateSet {

    private List<ScopedTemplate> _templates;
    private long _nsid; // The 'this' nsid

    public ScopedTemplateSet(long id, XmlDoc.Element xe) throws Throwable {

        _nsid = id;
        _templates = xe.elements("asset", new Transformer<XmlDoc.Element, ScopedTemplate>() {

            @Override
            public ScopedTemplate transform(XmlDoc.Element input) throws Throwable {

                return new ScopedTemplate(input);
            }

        });
    }

    public boolean empty() {
        return CollectionUtil.isEmpty(_templates);
    }

    public List<ScopedTemplate> templates() {
        return _templates;
    }

    public Collection<ScopedTemplate> templatesFor(String criteria) {

        return templatesFor(ListUtil.list(criteria));
    }

    public Collection<ScopedTemplate> templatesFor(final Collection<String> criteria) {


        // An empty set gives null rather than an empty collection.
        if (empty()) {
            return null;
        }

        return Transform.filter(_templates, new Predicate<ScopedTemplate>() {

            @Override
            public boolean eval(ScopedTemplate t) throws Throwable {

                // The namespace test always uses the id given at construction, never one passed
                // per call.
                return t.scopedFor(_nsid) && t.hasCriteria(criteria);
            }

        });
    }    
}
