package arc.mf.widgets.asset.forms.layout;

import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.asset.namespace.template.NamespaceTemplateSet;
import arc.mf.model.asset.namespace.template.NamespaceTemplateSetRef;
import arc.mf.model.template.ScopedTemplate;
import arc.mf.model.template.ScopedTemplateSet;
import arc.mf.model.template.ScopedTemplateSetRef;
import arc.utils.CollectionUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 
 * Can either be built so that it generates its set of layouts based on a list 
 * of namespace tree nodes or an asset's values in the first instance or from an asset directly otherwise.
 * 
 */
public class FormLayoutProviderRef {
	private List<NamespaceTreeNode> _generations;
	private Asset _a;
	private NamespaceRef _ns;

	/**
	 * The namespace comes from the first generation. With a null or empty list it stays null.
	 */
	public FormLayoutProviderRef(List<NamespaceTreeNode> generations) {
		_generations = generations;
		if (CollectionUtil.isNotEmpty(_generations)) {
			_ns = _generations.get(0).namespace();
		}
	}

	public FormLayoutProviderRef(Asset a) {
		_a = a;
		_ns = a.namespace();
	}

	/**
	 * There are four chained stages: template set ref, template set, layout set ref, provider.
	 * Without an asset, the ref is built from the generations at once. With an asset, it is looked
	 * up from the asset's namespace.
	 */
	public Future<FormLayoutProvider> resolveInFuture() throws Throwable {
		// we need to get the set of the current template set Ref
		Future<ScopedTemplateSetRef> ftsr;
		if (_a == null) {
			ftsr = new CompletedFuture<ScopedTemplateSetRef>(ScopedTemplateSetRef.from(_generations));
		} else {
			ftsr = ScopedTemplateSetRef.fromNamespace(_a.namespace());
		}
		final DerivativeFuture<ScopedTemplateSetRef, ScopedTemplateSet> templateSetRef2Set = new DerivativeFuture<ScopedTemplateSetRef, ScopedTemplateSet>() {
			@Override
			protected void doFutureWork() throws Throwable {
				ScopedTemplateSetRef rr = past().result();
				rr.resolveInFuture().then(new FutureResult<ScopedTemplateSet>(){

					@Override
					public void result(ScopedTemplateSet r) throws Throwable {
						setResult(r);
					}
					
				});
			}
		};

		final DerivativeFuture<ScopedTemplateSet,FormLayoutSetRef> templateSet2FormLayoutSetRef = new DerivativeFuture<ScopedTemplateSet,FormLayoutSetRef>() {

			@Override
			protected void doFutureWork() throws Throwable {
				ScopedTemplateSet ts = past().result();
				Collection<ScopedTemplate> tss = null;
				if (ts!=null) {
					// now the set of ts/ti templates is what we're after - note
					// that we want to use only one per role.
					tss = ts.templatesFor(Arrays.asList("layout","update"));
				}
				// If there is no layout or update template, the namespace's own templates are
				// used. That set resolves asynchronously and the result is set in the callback, so
				// this branch returns without setting it.
				if (CollectionUtil.isEmpty(tss)) {
					// none of the layout or update templates exist so fall back to
					// the templates of the namespace.

					new NamespaceTemplateSetRef(_ns).resolveInFuture().then(new FutureResult<NamespaceTemplateSet>(){

						@Override
						public void result(NamespaceTemplateSet r) throws Throwable {
							// The asset is passed on so the layouts can be merged with its values.
							FormLayoutSetRef flsr = new FormLayoutSetRef(r,_a);
							setResult(flsr);
						}

					});
					return;
				} else {
					// Only the first matching template is used, even when several match.
					FormLayoutSetRef flsr = new FormLayoutSetRef(tss.iterator().next(),_a);
					setResult(flsr);
				}
			}
		};

		final DerivativeFuture<FormLayoutSetRef, FormLayoutProvider> layoutSetRef2provider = new DerivativeFuture<FormLayoutSetRef, FormLayoutProvider>() {
			@Override
			protected void doFutureWork() throws Throwable {
				FormLayoutSetRef rr = past().result();
				rr.resolve().then(new FutureResult<FormLayoutSet>(){
					@Override
					public void result(FormLayoutSet r) throws Throwable {
						FormLayoutProvider flp = new FormLayoutProvider(r);
						setResult(flp);
					}
				});
			}
		};

		// Each stage starts only after the previous stage has set its result.
		return ftsr.then(templateSetRef2Set).then(templateSet2FormLayoutSetRef).then(layoutSetRef2provider);
	}
}
