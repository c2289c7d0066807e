/*
 * Builds the list of namespace templates from a templates element. Each metadata child becomes one
 * template, with its scope and binding looked up in the element's settings section by the child's
 * type name.
 */
package arc.mf.model.asset.namespace.template;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

public class NamespaceTemplateSet {

    private List<NamespaceTemplate> _templates;

    public NamespaceTemplateSet(XmlDoc.Element xe) throws Throwable {

        // A missing element, or no metadata children, leaves the list null rather than empty, so
        // callers must check templates() for null.
        if (xe == null) {
            _templates = null;
        } else {
            List<XmlDoc.Element> mes = xe.elements("metadata");
            if (mes == null) {
                _templates = null;
            } else {
                _templates = new ArrayList<NamespaceTemplate>(mes.size());
                for (XmlDoc.Element me : mes) {
                    String typeName = me.value("@type");
                    String scope = xe.value("settings/metadata[@type='" + typeName + "']/scope");
                    String binding = xe.value("settings/metadata[@type='" + typeName + "']/binding");
                    _templates.add(new NamespaceTemplate(me, scope, binding, null));
                }
            }
        }
    }

    public List<NamespaceTemplate> templates() {

        return _templates;
    }
}
