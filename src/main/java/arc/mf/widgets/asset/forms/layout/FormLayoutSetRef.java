package arc.mf.widgets.asset.forms.layout;

import arc.gui.form.template.DefaultLayout;
import arc.mf.client.ServerClient;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.namespace.template.NamespaceTemplate;
import arc.mf.model.asset.namespace.template.NamespaceTemplateSet;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.mf.model.template.ScopedTemplate;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Collection;
import java.util.List;

/**
 * 
 * Resolving using a class ref creates a form layout set from either of two server service calls that exist to
 * resolve a single template. The service called depends on the constructor used.
 * 
 *
 */
public class FormLayoutSetRef {
	/**
	 * Merges layout documents. Callers read a layout element, holding one form per document, from
	 * its reply.
	 */
	private static final ServiceRef MERGE_SERVICE = new ServiceRef("asset.doc.xml.template.merge");
	private ScopedTemplate _t;
	private String _criterion;
	private Asset _a;
	private NamespaceTemplateSet _ts;

	/**
	 * Resolves using a single scoped template
	 * 
	 * @param t
	 * @param a
	 */
	public FormLayoutSetRef(ScopedTemplate t,Asset a) {
		_t = t;
		_a = a;
	}
	
	public FormLayoutSetRef(NamespaceTemplateSet ts, Asset a) {
		_ts = ts;
		_a = a;
	}


	/**
	 * A set built from namespace templates resolves through resolveFromTemplate. One built from a
	 * scoped template uses resolveFromLayout.
	 */
	public Future<FormLayoutSet> resolve() throws Throwable {
		if (_ts == null) {
			return resolveFromLayout();
		}
		return resolveFromTemplate();
	}
	
	/**
	 *     <xml>
     <layout>
        <form document="sample:computed-element">
            <element>
                <format parent="true">list</format>
                <map>
                    <label>Label ... to label:value</label>
                    <value>Value ... to label:value</value>
                    <description>Desc ... to desc</description>
                </map>
            </element>
            </form>
           </layout>
           </xml>
	 */
	public Future<FormLayoutSet> resolveFromTemplate() throws Throwable {
		if (_a==null) {
			// no asset, so merge the default layouts of the namespace templates
			Collection<NamespaceTemplate> mds = _ts.templates();
			// An empty template set completes immediately with a null set, and the server is not
			// called.
			if (CollectionUtil.isEmpty(mds)) {
				return new CompletedFuture<FormLayoutSet>(null);
			}
			// The request nests one default layout per template under xml and layout, as in the
			// example above.
			XmlStringWriter w = new XmlStringWriter();
			w.push("xml");
			w.push("layout");
			for (NamespaceTemplate md : mds) {
				w.add(DefaultLayout.layoutFor(md.root(), md.requirement().toString()));
			}
			w.pop();
			w.pop();
			return MERGE_SERVICE.call(w.document(), new ServiceTransform<FormLayoutSet>(){

				@Override
				public FormLayoutSet transform(XmlDoc.Element l,List<ServerClient.Output> outputs) throws Throwable {
					if (l==null) {
						return null;
					}
					return new FormLayoutSet(l.element("layout"));
				}

				
			});
		}
		XmlStringWriter w = new XmlStringWriter();
		w.add("id",_a.id());
		w.add("format", "template");
		AssetRef ar = new AssetRef(_a);
		// With an asset, the layouts come from the asset's template metadata, not from the
		// namespace template set.
		return ar.templateMetadata().then(new DerivativeFuture<List<MetadataDefinition>,FormLayoutSet>(){
			@Override
			protected void doFutureWork() throws Throwable {
				List<MetadataDefinition> mds = past().result();
				if (ListUtil.isEmpty(mds)) {
					// There are no templates at all
					setResult(null);
				} else {
					XmlStringWriter w = new XmlStringWriter();
					w.push("xml");
					w.push("layout");
					for (MetadataDefinition md : mds) {
						w.add(DefaultLayout.layoutFor(md.root(), md.requirement().toString()));
					}
					w.pop();
					w.pop();
					// The call is executed explicitly. Its transform sets this future's result, so
					// the value it returns is ignored.
					MERGE_SERVICE.call(w.document(), new ServiceTransform<Void>() {

						@Override
						public Void transform(XmlDoc.Element l,List<ServerClient.Output> outputs) throws Throwable {
							if (l==null) {
								// A null reply gives a null set, the same as an empty template
								// list.
								setResult(null);
							} else {
								setResult(new FormLayoutSet(l.element("layout")));
							}

							return null;
						}


					}).execute();
				}
			}});		
	}

	/**
	 * Resolves the layout section of the scoped template, merged with the asset's
	 * metadata when an asset is given.
	 * 
	 * @throws Throwable
	 */
	public Future<FormLayoutSet> resolveFromLayout() throws Throwable {
		// Without an asset, only the scoped template's id is sent to the merge service.
		if (_a==null) {
			XmlStringWriter w = new XmlStringWriter();
			w.add("id",_t.id());
			return MERGE_SERVICE.call(w.document(), new ServiceTransform<FormLayoutSet>(){
				@Override
				public FormLayoutSet transform(XmlDoc.Element l,List<ServerClient.Output> outputs) throws Throwable {
					if (l==null) {
						return null;
					}
					return new FormLayoutSet(l.element("layout"));
				}
			});
		}
		// With an asset, the template is merged with the asset's values by the asset get service.
		XmlStringWriter w = new XmlStringWriter();
		w.add("xml-template-id", _t.id());
		w.add("id",_a.id());
		w.add("format", "xml-template-merge");

		return AssetServices.ASSET_GET.call(w.document(), new ServiceTransform<FormLayoutSet>(){
			@Override
			public FormLayoutSet transform(XmlDoc.Element l,List<ServerClient.Output> outputs) throws Throwable {
				if (l==null) {
					return null;
				}

				// Here the layout sits under asset/meta, deeper than in the merge service's reply.
				return new FormLayoutSet(l.element("asset/meta/layout"));
			}
		});

	}


}
