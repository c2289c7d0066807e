/*
 * Represents one document type within a namespace template. It extends the metadata definition
 * with a requirement, a scope saying where the template applies, a binding, and an optional
 * element of template values. Public construction from an existing definition applies each enum's
 * defaultValue. The protected XML constructors parse the type and definition from an element and
 * take scope, binding and requirement from strings. The enums convert those strings
 * case-insensitively.
 */
package arc.mf.model.asset.namespace.template;

import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.xml.defn.Element;
import arc.xml.XmlDoc;

/**
 * @note An object that encapsulates a Document Type as part of a
 *       namespace template.
 */
public class NamespaceTemplate extends MetadataDefinition {

    public static enum Scope {
        ALL, SELF, DESCENDANTS;

        /**
         * A null value maps to SELF, which differs from defaultValue's ALL. A string matching no
         * constant, such as "parent", returns null.
         */
        public static Scope scope(String value) {

            if (value == null) {
                return SELF;
            }
            Scope[] scs = NamespaceTemplate.Scope.values();
            for (Scope sc : scs) {
                if (sc.name().equalsIgnoreCase(value)) {
                    return sc;
                }
            }
            return null;
        }

        public static Scope defaultValue() {

            return ALL;
        }
    }

    public static enum Binding {
        CONSTANT, DEFAULT;

        /**
         * A null value maps to DEFAULT, the same as defaultValue; unknown text returns null.
         */
        public static Binding binding(String value) {

            if (value == null) {
                return DEFAULT;
            }
            Binding[] bs = NamespaceTemplate.Binding.values();
            for (Binding b : bs) {
                if (b.name().equalsIgnoreCase(value)) {
                    return b;
                }
            }
            return null;
        }

        public static Binding defaultValue() {

            return DEFAULT;
        }
    }

    private Scope _scope;
    private Binding _binding;
    private XmlDoc.Element _templateValues;

    public NamespaceTemplate(MetadataDefinition md) throws Throwable {

        super(null, md.namespace(), md.type(), md.root());
        setRequirement(Requirement.defaultValue());
        setScope(Scope.defaultValue());
        setBinding(Binding.defaultValue());
    }

    protected NamespaceTemplate(XmlDoc.Element me) throws Throwable {

        this(me, null, null, null);
    }

    protected NamespaceTemplate(XmlDoc.Element me, String scope, String binding, String requirement) throws Throwable {

        super(null, new MetadataNamespaceRef(MetadataDocument.namespacePart(me.value("@type"))),
                MetadataDocument.namePart(me.value("@type")), new Element(null, me.element("definition")));
        // An explicit requirement string wins; otherwise the element's @requirement attribute is
        // read, with "mandatory" used when it is absent.
        setRequirement(Requirement
                .requirement(requirement == null ? me.stringValue("@requirement", "mandatory") : requirement));
        // Null strings fall back to SELF and DEFAULT, so the one-argument XML constructor gives
        // SELF scope, whereas the definition constructor gives ALL.
        setScope(Scope.scope(scope));
        setBinding(Binding.binding(binding));
    }

    public Scope scope() {

        return _scope;

    }

    public void setScope(Scope scope) {

        _scope = scope;
    }

    public Binding binding() {

        return _binding;
    }

    public void setBinding(Binding binding) {

        _binding = binding;
    }

    public XmlDoc.Element templateValues() {
        return _templateValues;
    }

    public void setTemplateValues(XmlDoc.Element templateValues) {
        _templateValues = templateValues;
    }

}
