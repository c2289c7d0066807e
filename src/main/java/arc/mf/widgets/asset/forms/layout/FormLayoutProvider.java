/*
 * Wraps a FormLayoutSet so callers can look up a layout by document definition name, receive all
 * definitions as an already completed future, and ask whether any layout exists.
 */
package arc.mf.widgets.asset.forms.layout;

import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.model.asset.document.MetadataDefinition;

import java.util.List;

public class FormLayoutProvider {

	private FormLayoutSet _f;

	public FormLayoutProvider(FormLayoutSet f) {
		_f  = f;
	}

	public FormLayout layoutFor(String defn) throws Throwable {
		return _f.layoutFor(defn);
	}

	public Future<List<MetadataDefinition>> definitions() throws Throwable {
		return new CompletedFuture<List<MetadataDefinition>>(_f.defns());
	}

	/**
	 * Only this method guards against a null set.
	 */
	public boolean haveLayout() {
		if (_f == null) {
			return false;
		} else {
			return _f.hasLayout();
		}
	}

}
