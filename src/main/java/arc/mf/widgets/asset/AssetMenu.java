/*
 * Builds the action menu for an asset. It picks actions by whether the asset or the wider
 * selection has content, whether a form layout is available, whether sinks are given and whether
 * the menu is read-only. The two static lookups ask the server which services are offered for
 * menus, either for assets matching a query filter or for one asset. They hand the resulting
 * service references to a result handler.
 */
package arc.mf.widgets.asset;

import arc.gui.object.SelectedObjectSet;
import arc.gui.object.menu.ObjectMenu;
import arc.mf.client.ServerClient;
import arc.mf.client.util.ResultHandler;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.server.ServiceUsage;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceRefTransform;
import arc.mf.model.sink.SinkRef;
import arc.mf.widgets.asset.actions.AssetDestroyAction;
import arc.mf.widgets.asset.actions.AssetDownloadAction;
import arc.mf.widgets.asset.actions.AssetModifyAction;
import arc.mf.widgets.asset.actions.AssetShareAction;
import arc.mf.widgets.asset.actions.AssetSinkAction;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Collection;
import java.util.List;

import javafx.stage.Window;

public class AssetMenu extends ObjectMenu<Asset> {

	public AssetMenu(Window w, Asset a, SelectedObjectSet selected,
			List<ServiceRef> services) {
		this(w, a, null, selected, services, null, false);
	}

	public AssetMenu(Window w, Asset aa, FormLayoutProvider lp,
			SelectedObjectSet selected, List<ServiceRef> services,
			Collection<SinkRef> sinks, boolean readOnly) {
		super(new AssetRef(aa));

		List<AssetRef> arefs = SelectedAssetSet.selectedAssets(selected);
		// A selection of exactly one asset is treated like no selection, so single-asset actions
		// such as share and modify stay available.
		if (ListUtil.isNotEmpty(arefs) && arefs.size() == 1) {
			/*
			 * List w/ single asset.
			 */
			arefs = null;
		}
		// Download is offered if this asset or any selected asset has content. For example, an
		// asset without content still gets it when it sits in a selection with one that has
		// content.
		if (anyHasContent(aa, arefs)) {
			add(new AssetDownloadAction(w, aa, arefs));
		}
		if (aa.hasDownloadableContent() && ListUtil.isEmpty(arefs)) {
			add(new AssetShareAction(w, aa, arefs));
		}
		if (lp != null && lp.haveLayout() && ListUtil.isEmpty(arefs)) {
			add(new AssetModifyAction(w, aa, lp));
		}
		if (CollectionUtil.isNotEmpty(sinks)) {
			// The sink action covers the selected assets plus this asset, which is added only when
			// it is not already among them.
			add(new AssetSinkAction(w, ListUtil.addToIfNotAlready(arefs, new AssetRef(aa)),
					sinks));
		}
		if (!readOnly) {
			add(new AssetDestroyAction(w, new AssetRef(aa), selected));
		}
	}

	private boolean anyHasContent(Asset aa, List<AssetRef> arefs) {
		if (aa.hasDownloadableContent()) {
			return true;
		}
		if (arefs == null) {
			return false;
		}
		for (AssetRef ar : arefs) {
			// A reference whose referent is null is skipped and counts as having no content.
			Asset a = ar.referent();
			if (a != null) {
				if (a.hasContent()) {
					return true;
				}
			}
		}
		return false;
	}

	public static void lookupAssetServicesForMenu(AssetQueryFilter f,
			ResultHandler<List<ServiceRef>> sh) throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		// Any usages that ServiceUsage sets are sent before the fixed menu and asset-query usages.
		if (ServiceUsage.serviceUsage() != null) {
			for (String usage : ServiceUsage.serviceUsage()) {
				w.add("usage", usage);
			}
		}
		String mt = f.mimeType();
		if (mt != null) {
			w.add("object-type", f.mimeType());
		}
		w.add("usage", "menu");
		w.add("usage", "asset-query");
		ServiceRefTransform st = new ServiceRefTransform(){
			@Override
			public List<ServiceRef> transform(XmlDoc.Element se, List<ServerClient.Output> outputs)
					throws Throwable {
				// Each service element becomes a reference built from its name attribute, label
				// and description.
				return se.elements("service",
						new Transformer<XmlDoc.Element, ServiceRef>() {
							@Override
							public ServiceRef transform(XmlDoc.Element se)
									throws Throwable {
								return new ServiceRef(se.value("@name"),
										se.value("label"), se
												.value("description"),
										true);
							}
						});
			}			
		};
		AssetServices.SYSTEM_SERVICE_DESCRIBE.call(f.serverRoute(), w.document(), st)
				.then(sh);
	}

	public static void lookupAssetServicesForMenu(AssetRef a,
			ResultHandler<List<ServiceRef>> sh) throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		w.add("id", a.id());
		if (ServiceUsage.serviceUsage() != null) {
			for (String usage : ServiceUsage.serviceUsage()) {
				w.add("usage", usage);
			}
		}
		w.add("usage", "menu");
		w.add("format", "summary");
	    AssetServices.ASSET_SERVICE_DESCRIBE.call(a.serverRoute(), w.document(),
	    		ServiceRefTransform.DEFAULT).then(sh);
	}
}
