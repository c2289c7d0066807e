/*
 * Handles drag-and-drop onto a collection (namespace) in the JavaFX client. checkCanDrop vets each
 * dragged object by its type and returns a DropCheck with a message for the user. drop then passes
 * the whole dropped collection through one helper per type, in a fixed order: namespaces, assets,
 * query where clauses, metadata documents, metadata namespaces, then files. Each helper filters
 * out its own type and does nothing when none are present. All helpers share the target _ns, and
 * moves only happen after a confirmation dialog.
 */
package arc.mf.widgets.asset.namespace;

import arc.gui.jfx.dnd.DropCheck;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.dnd.DropListener;
import arc.gui.jfx.widget.dialog.Dialog;
import arc.gui.jfx.widget.util.TextUtil;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.Fuzzy;
import arc.mf.model.asset.AssetQueryCardinalityResponse;
import arc.mf.model.asset.AssetQueryWhereClause;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.model.asset.document.MetadataResolver;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.messages.AssetQueryPipeMessage;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.object.BackgroundObjectMessageResponse;
import arc.mf.object.ObjectResolveAllHandler;
import arc.mf.widgets.asset.actions.AssetCreateAction;
import arc.mf.widgets.asset.importers.FileImporterRegistry;
import arc.mf.widgets.asset.query.AssetQueryPipeMonitorDialog;
import arc.utils.ListUtil;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlStringWriter;

import java.io.File;
import java.util.Collection;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

public class NamespaceDropHandler implements DropHandler {


	/**
	 * Target collection for every move, asset creation and check message; stays null if the
	 * generations constructor gets an empty or null list.
	 */
	private NamespaceRef _ns;

	/**
	 * Node chain whose first element supplies the target namespace; only the list constructor sets
	 * it, and it is used only for file import.
	 */
	private List<NamespaceTreeNode> _generations;

	public NamespaceDropHandler(List<NamespaceTreeNode> generations) {
		_generations = generations;
		if (ListUtil.isNotEmpty(_generations)) {
			_ns = _generations.get(0).namespace();
		}
	}

	public NamespaceDropHandler(NamespaceRef ns) {
		_ns = ns;
	}

	@Override
	public void drop(Node dt, Collection<Object> data, DropListener dl) throws Throwable {
		// Owner window for asset creation and import dialogs; this assumes the drop node is
		// attached to a scene shown in a window.
		Window w = dt.sceneProperty().get().windowProperty().get();
		// A mixed drop runs every helper in turn, so a drop holding both assets and files opens a
		// move dialog and also starts an import.
		if (!dropNamespaces(data)) {
			dl.dropped(DropCheck.CANNOT);
			return;
		}
		if (!dropAssets(data)) {
			dl.dropped(DropCheck.CANNOT);
			return;
		}
		if (!dropAssetQueryWhere(data)) {
			dl.dropped(DropCheck.CANNOT);
			return;
		}
		if (!dropMetadata(w, data)) {
			dl.dropped(DropCheck.CANNOT);
			return;
		}
		if (!dropMetadataNamespace(w, data)) {
			dl.dropped(DropCheck.CANNOT);
			return;
		}
		if (!dropFiles(w, data)) {
			dl.dropped(DropCheck.CANNOT);
		}
		dl.dropped(DropCheck.CAN);
	}

	private boolean dropNamespaces(Collection<Object> data) {
		List<NamespaceRef> nss = Transform.filter(data, NamespaceRef.class);
		if (nss != null && (!nss.isEmpty())) {
			// Builds a comma-separated id list, e.g. two namespaces give "a, b".
			String list = null;
			for (NamespaceRef ns : nss) {
				if (list == null) {
					list = ns.idToString();
				} else {
					list += ", " + ns.idToString();
				}
			}
			Text t1 = new Text("Confirm move of:\n");
			TextUtil.setBold(t1);
			Text t2 = new Text(list);
			Text t3 = new Text("\n\ninto:\n");
			TextUtil.setBold(t3);
			Text t4 = new Text(_ns.idToString());
			TextFlow tf = new TextFlow(t1, t2, t3, t4);
			// Namespaces are moved one by one, and only after the user confirms.
			Dialog.confirm("Move Collection", tf, new ActionListener() {

				@Override
				public void executed(boolean succeeded) throws Throwable {
					if (succeeded) {
						for (NamespaceRef ns : nss) {
							ns.moveTo(_ns);
						}
					}
				}
			});
			return true;
		}
		return true;
	}

	private boolean dropAssets(Collection<Object> os) {
		List<AssetRef> as = Transform.filter(os, AssetRef.class);
		if (as != null && (!as.isEmpty())) {
			String title;
			String list;
			int s = as.size();
			// One asset is named by its id; more are summarised by count, e.g. three give "3
			// assets".
			if (s == 1) {
				title = "Move Asset";
				AssetRef ar = as.iterator().next();
				list = "asset " + ar.idToString();
			} else {
				title = "Move Assets";
				list = s + " assets";
			}
			Text t1 = new Text("Confirm move of " + list + " into: " + "  \n");
			TextUtil.setBold(t1);
			Text t4 = new Text(_ns.idToString());
			TextFlow tf = new TextFlow(t1, t4);
			Dialog.confirm(title, tf, new ActionListener() {

				@Override
				public void executed(boolean succeeded) throws Throwable {
					if (succeeded) {
						for (AssetRef ar : as) {
							ar.moveTo(_ns);
						}
					}
				}
			}, 340, 180);
			return true;
		}
		return true;
	}

	private boolean dropAssetQueryWhere(Collection<Object> os) throws Throwable {
		List<AssetQueryWhereClause> wcs = Transform.filter(os, AssetQueryWhereClause.class);
		if (wcs != null && (!wcs.isEmpty())) {
			String where = null;
			// A total of -1 means the count is unknown.
			long total = -1;
			// A single clause keeps its own total. Each further clause is joined with " OR " and
			// resets the total to -1, since the counts of separate clauses may overlap. For
			// example, clauses x and y give "x OR y" with an unknown total.
			for (AssetQueryWhereClause wc : wcs) {
				if (where == null) {
					where = wc.where();
					total = wc.total();
				} else {
					where += " OR " + wc.where();
					total = -1;
				}
			}
			final AssetQueryFilter f = new AssetQueryFilter();
			f.setQuery(where);
			// When the count is unknown it is fetched asynchronously before the confirmation is
			// shown, so the dialog always displays a concrete number.
			if (total == -1) {
				f.cardinality(new AssetQueryCardinalityResponse() {
					
					@Override
					public void cardinality(long total) {
						doMoveAssets(f.where(true), total);
					}
				});
			} else {
				doMoveAssets(f.where(true), total);
			}			
			return true;
		}
		return true;
	}

	private void doMoveAssets(String where, long total) {
		String title = "Move Assets";
		Text t1 = new Text("Confirm move of " + total + " asset(s) into:" + "\n");
		TextUtil.setBold(t1);
		Text t4 = new Text(_ns.idToString());
		TextFlow tf = new TextFlow(t1, t4);
		Dialog.confirm(title, tf, new ActionListener() {
			@Override
			public void executed(boolean succeeded) throws Throwable {
				if (succeeded) {
					// Builds the asset.move argument document holding the target path; the server
					// applies it to every asset matching the where clause.
					XmlStringWriter w = new XmlStringWriter();
					w.add("namespace", _ns.path());
					AssetQueryPipeMessage msg = new AssetQueryPipeMessage(where, "asset.move", w.document());
					// Stops one failing asset from halting the move of the rest.
					msg.setStopOnError(false);
					msg.send(new BackgroundObjectMessageResponse() {
						@Override
						public void responded(Long id) {
							// The monitor dialog only opens when the background job returns an id.
							if (id != null) {
								new AssetQueryPipeMonitorDialog(id, null, "Asset Move", "moving", total).show();
							}
						}
					});
				}
			}
		});
	}

	private boolean dropMetadata(Window w, Collection<Object> os) throws Throwable {
		List<MetadataDocumentRef> mds = Transform.filter(os, MetadataDocumentRef.class);
		if (mds != null && (!mds.isEmpty())) {
			// Creates assets in the target collection from the dropped metadata documents.
			new AssetCreateAction(w, _ns, mds).execute();
			return true;
		}
		return true;
	}

	private boolean dropMetadataNamespace(Window w, Collection<Object> os) throws Throwable {
		List<MetadataNamespaceRef> mds = Transform.filter(os, MetadataNamespaceRef.class);
		if (mds != null && (!mds.isEmpty())) {
			// Resolves each metadata namespace into its documents asynchronously; the assets are
			// created only once every document has resolved.
			new MetadataResolver(mds).execute(new ObjectResolveAllHandler<MetadataDocumentRef>() {

				@Override
				public void resolved(List<MetadataDocumentRef> mds) throws Throwable {
					new AssetCreateAction(w, _ns, mds).execute();
				}
			});
			return true;
		}
		return true;
	}

	private boolean dropFiles(Window w, Collection<Object> os) throws Throwable {
		// Keeps only File objects and casts them.
		List<File> files = Transform.transformNE(os, new Predicate<Object>() {

			@Override
			public boolean eval(Object value) throws Throwable {
				if (value instanceof File) {
					return true;
				}
				return false;
			}
		}, new Transformer<Object, File>() {

			@Override
			public File transform(Object input) throws Throwable {
				return (File) input;
			}
		});
		if (ListUtil.isEmpty(files)) {
			return true;
		}

		// Receives the generation chain rather than just _ns, so it relies on the list constructor
		// having been used.
		FileImporterRegistry.process(w, _generations, files);

		return true;
	}

	@Override
	public DropCheck checkCanDrop(Object data) throws Throwable {
		// The checks run in order: the root cannot move, a collection cannot move into itself, and
		// an ancestor cannot move into its own subtree.
		if (data instanceof NamespaceRef) {
			NamespaceRef ns = (NamespaceRef) data;
			if (ns.isRoot()) {
				return new DropCheck(false, "Root collection cannot be moved");
			}
			if (_ns.equals(ns)) {
				return new DropCheck(false, "Cannot move into self");
			}
			if (_ns.isDescendantOf(ns)) {
				return new DropCheck(false, "Cannot move parent into sub-collection");
			}
			return new DropCheck(true, "Move to " + _ns.path());
		} else if (data instanceof AssetRef) {
			return new DropCheck(true, "Move to collection: " + _ns.path());
		} else if (data instanceof AssetQueryWhereClause) {
			return new DropCheck(true, "Move results to collection: " + _ns.path());
		} else if (data instanceof File) {
			return new DropCheck(true, "Import file into collection: " + _ns.path());
		} else if (data instanceof MetadataDocumentRef) {
			MetadataDocumentRef dr = (MetadataDocumentRef) data;
			MetadataDocument md = dr.referent();
			// An unresolved document triggers a resolve and answers MAYBE while it loads.
			if (md == null) {
				dr.resolve();
				return new DropCheck(Fuzzy.MAYBE, "Checking document permissions");
			}
			// A document with no generator is still being edited; one whose generator forbids user
			// creation is also rejected.
			if (md.generatedBy() == null) {
				return new DropCheck(Fuzzy.NO, "Metadata being edited cannot be used");
			} else if (!md.generatedBy().userCanCreate()) {
				return new DropCheck(Fuzzy.NO,
						"This metadata cannot be used to create assets.<br/>It is a type that is automatically generated by: "
								+ md.generatedBy());
			}
			return new DropCheck(true, "Create an asset with this metadata in collection " + _ns.path());
		} else if (data instanceof MetadataNamespaceRef) {
			return new DropCheck(true,
					"Create an asset with all the metadata in this namespace in collection " + _ns.path());
		}
		// Any other type is rejected.
		return DropCheck.CANNOT;
	}
}
