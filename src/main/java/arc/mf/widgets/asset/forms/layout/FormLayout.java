/*
 * Holds one form layout element together with the document definition name it applies to and a
 * metadata definition for that document. It is built either from a layout XML element, reading its
 * document and requirement attributes, or from a namespace template, generating a default layout
 * from the template root. docDefn and defName return the same name.
 */
package arc.mf.widgets.asset.forms.layout;

import arc.gui.form.template.DefaultLayout;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.namespace.template.NamespaceTemplate;
import arc.mf.xml.defn.Element;
import arc.xml.XmlDoc;

public class FormLayout {
	/*
	 * The base layout
	 */
	private XmlDoc.Element _l;

	/*
	 * The definition name that this layout is for
	 */
	private String _defn;

	/*
	 * The  meta data definition
	 */
	private MetadataDefinition _md;

	public FormLayout(XmlDoc.Element l) throws Throwable {
		_l = l;
		_defn = l.value("@document");

		// A missing requirement attribute, or one that Requirement.requirement does not recognise,
		// falls back to MANDATORY.
		String req = l.value("@requirement");
		MetadataDefinition.Requirement r;
		if (req==null) {
			r = MetadataDefinition.Requirement.MANDATORY;
		} else {
			r = MetadataDefinition.Requirement.requirement(req);
			if (r==null) {
				r = MetadataDefinition.Requirement.MANDATORY;
			}

		}
		_md = new MetadataDefinition(null, _defn, _l);
		_md.setRequirement(r);
	}
	
	public FormLayout(NamespaceTemplate defn) throws Throwable {
		Element r = defn.root();
		// The layout comes from the template's root element and its requirement as text, and the
		// template itself serves as the definition.
		_l = DefaultLayout.layoutFor(r, defn.requirement().toString());
		_defn = defn.root().name();
		_md = defn;
	}

	public String docDefn() {
		return _defn;
	}

	public XmlDoc.Element layout() {
		return _l;
	}

	public MetadataDefinition defn() throws Throwable {
		return _md;
	}
	
	public String defName() {
		return _defn;
	}

}
