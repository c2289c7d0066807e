/*
 * Builds a metadata editor for a namespace and fills it with definitions from three sources. These
 * are the definitions passed in, the definitions of documents resolved from the given references,
 * and the definitions the layout provider delivers later. The last two arrive asynchronously, so
 * the editor can grow after construction returns. The editor's change events are re-fired as this
 * component's own, and the editor is registered as something that must be valid. Most other
 * methods delegate directly to the editor.
 */
package arc.mf.widgets.asset.forms;

import arc.gui.ValidatedInterfaceComponent;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.StateChangeListener;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.model.asset.document.NamespaceDocumentAuthorizationCheck;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectRef;
import arc.mf.object.ObjectResolveAllHandler;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.meta.MetadataEditor;
import arc.mf.widgets.asset.meta.MetadataEditorType;
import arc.mf.widgets.asset.meta.list.ListMetadataEditor;
import arc.utils.ListUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

import javafx.scene.Node;

public class MetadataForm extends ValidatedInterfaceComponent {

	/**
	 * Created in the constructor; every delegating method below relies on it being set.
	 */
	private MetadataEditor _me;
	/**
	 * Only the definitions given at construction, kept so clear() can restore them and
	 * hasContent() can report on them; later additions are not recorded here.
	 */
	private List<? extends MetadataDefinition> _ts;

	public MetadataForm(final NamespaceRef ns, FormLayoutProvider lp, Asset a, List<? extends MetadataDefinition> ts, List<MetadataDocumentRef> md,
			MetadataEditorType met) throws Throwable  {
		
		// An existing asset's namespace takes precedence over the namespace argument.
		NamespaceRef nsr = a == null ? ns : a.namespace();
		_me = constructMetadataEditor(nsr, met, lp, a);
		_me.addChangeListener(new StateChangeListener(){

			@Override
			public void notifyOfChangeInState() throws Throwable {
                MetadataForm.this.notifyOfChangeInState();
			}});
		addMustBeValid(_me);

		_ts = ts;
		if (ts != null) {
			_me.add(ts);
		}
		
		if (md != null) {
			// Resolution runs asynchronously, so these definitions join the editor after
			// construction; a null result adds nothing.
			ObjectRef.resolveAll(md, new ObjectResolveAllHandler<MetadataDocument>(){

				@Override
				public void resolved(List<MetadataDocument> os) throws Throwable {
					if (os == null) {
						return;
					}
					// Each resolved document is mapped to its definition before being added to the
					// editor.
					List<MetadataDefinition> defs = Transform.transformNE(os, new Transformer<MetadataDocument,MetadataDefinition>(){

						@Override
						public MetadataDefinition transform(MetadataDocument md) throws Throwable {
							return md.definition();
						}});
					_me.add(defs);
				}});
		}
		
		// lp is dereferenced here even when the editor was created without it because there is no
		// namespace, so it must be non-null; an empty result is ignored by addTemplateSet.
		lp.definitions().then(new FutureResult<List<MetadataDefinition>>() {

            @Override
            public void result(List<MetadataDefinition> r) throws Throwable {
                addTemplateSet(r);
            }
        });
	}
	
	
	/**
	 * Reflects only the definitions passed at construction, whatever was added later.
	 */
	public boolean hasContent(){
		return ListUtil.isNotEmpty(_ts);
	}
	
	private void addTemplateSet(List<MetadataDefinition> ts) throws Throwable {
		if (_me != null && ListUtil.isNotEmpty(ts)) {
			_me.add(ts);
		}
	}

	private MetadataEditor constructMetadataEditor(NamespaceRef ns, MetadataEditorType met, FormLayoutProvider lp,
			Asset a) throws Throwable  {

		// Without a namespace the editor gets neither an authorization check nor the layout
		// provider.
		if (ns == null) {
			return met.create(null, null);
		}
		
		return met.create(new NamespaceDocumentAuthorizationCheck(ns), lp);
	}
	
	public void setShowMissingMandatoryToggle(boolean show) throws Throwable{
		_me.setShowMissingMandatoryToggle(show);
	}
	
	public boolean allowMissingMandatory(){
		return _me.allowMissingMandatory();
	}
	
	public void setAllowMissingMandatory(boolean mm) throws Throwable{
		_me.setAllowMissingMandatory(mm);
	}
	
	public void setShowAllowInvalidToggle(boolean show) throws Throwable{
		_me.setShowAllowInvalidToggle(show);
	}
	
	public boolean allowInvalid(){
		return _me.allowInvalid();
	}
	
	public void setAllowInvalid(boolean allow) throws Throwable{
		_me.setAllowInvalid(allow);
	}
	
	public void add(MetadataDefinition d) throws Throwable{
		_me.add(ListUtil.list(d));
	}
	
	public void remove(MetadataDefinition d) throws Throwable{
		_me.remove(ListUtil.list(d));
	}
	

	public boolean save(XmlWriter w) throws Throwable  {
		return _me.save(w);
	}
	
	/**
	 * Only a ListMetadataEditor can restore from XML; for any other editor type the element is
	 * ignored.
	 */
	public void restore(XmlDoc.Element xe) throws Throwable{
		if (_me instanceof ListMetadataEditor){
			ListMetadataEditor lme = (ListMetadataEditor)_me;
			lme.restore(xe);
		}
	}
	
	public Node modifications(){
		return _me.modifications();
	}

	@Override
	public Node gui() throws Throwable {
		return _me.gui();
	}
	
	public boolean haveMissingMandatory(){
		return _me.haveMissingMandatory();
	}
	
	public boolean haveInvalidMeta(){
		return _me.haveInvalid();
	}

	/**
	 * Restores only the construction-time definitions; those added from resolved documents or the
	 * layout provider are not added again.
	 */
	public void clear() throws Throwable  {
		_me.removeAll();
		if(_ts!=null){
			_me.add(_ts);
		}
	}

}
