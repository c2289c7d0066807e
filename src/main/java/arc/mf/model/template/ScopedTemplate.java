/*
 * Reads one template asset's metadata from under the template document type. It answers two
 * questions for the template set: whether the template applies to a given namespace, based on its
 * own namespace and scope, and whether it carries every requested criterion.
 */
package arc.mf.model.template;

import arc.utils.CollectionUtil;
import arc.xml.XmlDoc;

import java.util.Collection;

public class ScopedTemplate {

    private static final String PREFIX = "meta/" + TemplateRef.LAYOUT_DOCTYPE;

    private long _nsid;
    private String _scope;
    private String _name;
    private String _label;
    private String _description;
    private String _app;
    private Collection<String> _criteria;
    private long _assetId;

    public ScopedTemplate(XmlDoc.Element asset) throws Throwable {

        _assetId = asset.longValue("@id");
        XmlDoc.Element meta = asset.element(PREFIX);
        _nsid = meta.longValue("namespace-id");
        // The scope is an attribute of the namespace-id element and is read alongside the id
        // itself.
        _scope = meta.value("namespace-id/@scope");

        _name = meta.value("name");
        _label = meta.value("label");
        _description = meta.value("description");
        _app = meta.value("app");
        _criteria = meta.values("criteria");
    }

    public boolean scopedFor(long id) {

        // "self" matches only the template's own namespace, "descendants" only other
        // namespaces, and "all" matches both.

        if (id == _nsid && (_scope.equals("all") || _scope.equals("self"))) {
            return true;
        }

        if (id != _nsid && (_scope.equals("all") || _scope.equals("descendants"))) {
            return true;
        }

        // Any scope value other than all, self or descendants never matches.
        return false;
    }

    /**
     * Every requested criterion must be present, so for criteria a and b a template tagged only
     * with a is rejected; no requirements accept any template, while a template with no criteria
     * rejects any requirement.
     */
    public boolean hasCriteria(Collection<String> reqs) {

        if (CollectionUtil.isEmpty(reqs)) {
            return true;
        }
        if (CollectionUtil.isEmpty(_criteria)) {
            return false;
        }

        for (String s : reqs) {
            if (!_criteria.contains(s)) {
                return false;
            }
        }
        return true;
    }

    public long id() {
        return _assetId;
    }

    public String name() {
        return _name;
    }

    public String label() {
        return _label;
    }

    public String description() {
        return _description;
    }

    public String app() {
        return _app;
    }

}
