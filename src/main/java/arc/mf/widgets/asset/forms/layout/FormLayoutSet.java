/*
 * Holds the list of form layouts for a set of documents. The list is built either from the "form"
 * children of a merged layout element or from each template of a namespace template set. layoutFor
 * looks up one layout by its document definition name. defns and defNames map the whole list to
 * each layout's definition or name. hasLayout reports whether the list holds anything.
 */
package arc.mf.widgets.asset.forms.layout;

import arc.gui.form.template.XmlFormTemplate;
import arc.mf.client.future.Future;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.namespace.template.NamespaceTemplate;
import arc.mf.model.asset.namespace.template.NamespaceTemplateSet;
import arc.utils.CollectionUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.List;

public class FormLayoutSet {

	private List<FormLayout> _layouts;

	/**
	 * Supports multiple layouts (a transformation over the output of asset.doc.xml.template.merge).
	 * 
	 * @param l the layout element holding one form element per document
	 * @throws Throwable
	 * 
	 */
	public FormLayoutSet(XmlDoc.Element l) throws Throwable {
		// Each "form" child becomes one FormLayout, which takes its document name and requirement
		// from that element's attributes.
		_layouts = l.elements("form", new Transformer<XmlDoc.Element, FormLayout>(){

			@Override
			public FormLayout transform(XmlDoc.Element input) throws Throwable {
				return new FormLayout(input);
			}});
	}

	/**
	 * Builds one layout per template of the namespace template set.
	 * 
	 * @param nts the namespace template set, may be null
	 * @throws Throwable
	 */
	public FormLayoutSet(NamespaceTemplateSet nts) throws Throwable {
		// With a null set the list stays null, so layoutFor returns null and hasLayout returns
		// false.
		if (nts==null) {
			return;
		}
		_layouts = Transform.transform(nts.templates(),new Transformer<NamespaceTemplate,FormLayout>(){

			@Override
			public FormLayout transform(NamespaceTemplate md) throws Throwable {
				return new FormLayout(md);
			}});

	}


	public Future<XmlFormTemplate> form() {
		return null;
	}


	public Future<XmlFormTemplate> form(AssetRef a) {
		return null;
	}

	public List<FormLayout> layouts() {
		return _layouts;
	}

	/**
	 * Returns the first layout whose document name exactly equals defn, for example
	 * "sample:computed-element". It returns null when defn or the list is null or when nothing
	 * matches.
	 */
	public FormLayout layoutFor(String defn) {
		if (defn==null) {
			return null;
		}
		if (_layouts==null) {
			return null;
		}
		for (FormLayout f : _layouts) {
			if (defn.equals(f.docDefn())) {
				return f;
			}
		}
		return null;
	}

	public List<MetadataDefinition> defns() throws Throwable {
		return Transform.transform(_layouts, new Transformer<FormLayout,MetadataDefinition>(){
			@Override
			public MetadataDefinition transform(FormLayout input) throws Throwable {
				return input.defn();
			}});
	}

	public List<String> defNames() throws Throwable {
		return Transform.transform(_layouts, new Transformer<FormLayout,String>(){
			@Override
			public String transform(FormLayout input) throws Throwable {
				return input.defName();
			}});
	}

	/**
	 * False for both a null list and an empty one.
	 */
	public boolean hasLayout() {
		return CollectionUtil.isNotEmpty(_layouts);
	}
}
