/*
 * Finds the searches available for a chain of namespace generations. It resolves the scoped
 * template set for those generations, then, in a follow-on future, keeps the templates for
 * "search" and turns each one into a SearchRef. Refs are looked up in, or added to, SearchCache by
 * template id, so repeated resolutions reuse the same SearchRef objects.
 */
package arc.mf.model.asset.search;

import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.template.ScopedTemplate;
import arc.mf.model.template.ScopedTemplateSet;
import arc.mf.model.template.ScopedTemplateSetRef;
import arc.utils.CollectionUtil;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.Collection;
import java.util.List;

public class SearchSetRef {

	private List<NamespaceTreeNode> _generations;

	public SearchSetRef(List<NamespaceTreeNode> generations) {
		_generations = generations;
	}

	public Future<SearchSet> resolveInFuture() throws Throwable {
		ScopedTemplateSetRef tsr = ScopedTemplateSetRef.from(_generations);
		DerivativeFuture<ScopedTemplateSet, SearchSet> ts2ss = new DerivativeFuture<ScopedTemplateSet, SearchSet>() {

			@Override
			protected void doFutureWork() throws Throwable {
				ScopedTemplateSet ts = past().result();
				Collection<ScopedTemplate> templates = ts.templatesFor("search");
				// With no search templates, the future's result is null rather than an empty
				// SearchSet.
				if (CollectionUtil.isEmpty(templates)) {
					setResult(null);
					return;
				}
				final SearchSet ss = new SearchSet();
				Transform.transform(templates, new Transformer<ScopedTemplate, Void>() {
					@Override
					public Void transform(ScopedTemplate template) throws Throwable {
						long id = template.id();
						// Reusing the cached ref keeps one SearchRef per template id across calls,
						// instead of building a fresh one each time.
						SearchRef sr = SearchCache.get(id);
						if (sr == null) {
							sr = new SearchRef(template.name(), template.label(), template.description(),
									template.id());
							SearchCache.put(sr);
						}
						ss.add(sr);
						return null;
					}
				});
				setResult(ss);
			}
		};
		// The derivative work runs only after the template set future completes, and reads that
		// set through past().
		return tsr.resolveInFuture().then(ts2ss);
	}

}
