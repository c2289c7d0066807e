/*
 * Destroys one or more collections after a chain of preconditions. The targets are either the
 * single given collection or every item of a multi-selection turned into a reference. The
 * preconditions check the destroy right on each target, fail before the dialog shows if any target
 * is the root, and fetch content statistics while the dialog is open, so the user is told how many
 * assets and sub-collections would go before confirming.
 */
package arc.mf.widgets.asset.namespace.actions;

import arc.gui.jfx.object.action.DestroyObjectAction;
import arc.gui.jfx.widget.tree.TreeNodeGUI;
import arc.gui.object.action.ActionFail;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ActionPreconditionListener;
import arc.gui.object.action.precondition.ActionPreconditionOutcome;
import arc.gui.object.action.precondition.EvaluatePrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.access.Permission;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceContentStatistics;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceServices;
import arc.mf.object.ObjectMessageResponse;
import arc.utils.ListUtil;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Window;

public class NamespaceDestroyAction extends DestroyObjectAction<Namespace> {

	public static final int WIDTH = 400;
	public static final int HEIGHT = 260;

	public NamespaceDestroyAction(Window w, NamespaceRef ns, List selected) {

		super(namespaces(ns, selected), w, WIDTH, HEIGHT, ListUtil.list(preconditions(ns, selected)));

	}

	/**
	 * With zero or one selected item the given reference is the only target. Otherwise tree nodes
	 * become references from their node's path and any other item is cast to a reference, so each
	 * selected item must be one of those two kinds.
	 */
	public static List<NamespaceRef> namespaces(NamespaceRef ns, List selected) {
		if (ListUtil.size(selected) <= 1) {
			List<NamespaceRef> nl = new ArrayList<NamespaceRef>(1);
			nl.add(ns);
			return nl;
		} else {
			return Transform.transformNE(selected, new Transformer<Object, NamespaceRef>() {
				public NamespaceRef transform(Object n) throws Throwable {
					if (n instanceof TreeNodeGUI) {
						return new NamespaceRef(((TreeNodeGUI) n).node().path());
					}
					return (NamespaceRef) n;
				}
			});
		}
	}

	private static ActionPrecondition[] preconditions(NamespaceRef ns, List<TreeNodeGUI> selected) {
		List<NamespaceRef> nsRefs = namespaces(ns, selected);
		// One permission check per target plus the root check and the content check: three targets
		// give five entries.
		ActionPrecondition[] pcs = new ActionPrecondition[nsRefs.size() + 2];
		int i = 0;
		for (NamespaceRef nr : nsRefs) {
			pcs[i++] = canDestroy(nr);
		}
		pcs[i++] = isNotRootNamespace(nsRefs);
		pcs[i++] = inUse(nsRefs);
		return pcs;
	}

	private static ActionPrecondition canDestroy(NamespaceRef ns) {
		return new ObjectPermissionPrecondition<Namespace>(ns, "Checking can destroy..",
				ListUtil.list(NamespaceServices.NAMESPACE_DESTROY),
						 ListUtil.list(Permission.DESTROY));
	}

	private static ActionPrecondition isNotRootNamespace(List<NamespaceRef> nsRefs) {
		for (NamespaceRef ns : nsRefs) {
			// A root anywhere among the targets fails the action before the dialog opens; with no
			// root, this slot holds null.
			if (ns.isRoot()) {
				return new ActionFail(EvaluatePrecondition.BEFORE_INTERACTION,
						"The root collection cannot be destroyed.");
			}
		}
		return null;
	}

	private static ActionPrecondition inUse(final List<NamespaceRef> nsRefs) {
		return new ActionPrecondition() {

			@Override
			public EvaluatePrecondition evaluate() {
				// This check needs a server query, so it runs while the dialog is shown rather
				// than before it opens.
				return EvaluatePrecondition.DURING_INTERACTION;
			}

			@Override
			public String description() {
				return "Checking if collection contains content..";
			}

			@Override
			public void execute(final ActionPreconditionListener l) throws Throwable {
				NamespaceRef.contentStatistics(nsRefs, new ObjectMessageResponse<NamespaceContentStatistics>() {
					@Override
					public void responded(NamespaceContentStatistics s) throws Throwable {
						boolean multi = (nsRefs.size() > 1);
						String msgStart = multi ? "These collections contain " : "This collection contains ";
						if (s == null) {
							l.executed(ActionPreconditionOutcome.FAIL,
									"Failed to retrieve statistics on the contents of the collection.");
						} else {
							// The namespace count includes the selected collections themselves.
							if (s.nbAssets() > 0) {
								// Assets with a namespace count of one mean a single selected
								// collection with no sub-collections, so only the assets are
								// mentioned.
								if (s.nbNamespaces() == 1) {
									l.executed(ActionPreconditionOutcome.CONDITIONAL_PASS, "This collection contains "
											+ s.nbAssets() + " asset(s). \nAre you sure you want to destroy it?");
								} else {
									// Subtracting the target count leaves only sub-collections:
									// two targets with a namespace count of 5 report 3
									// sub-collections.
									l.executed(ActionPreconditionOutcome.CONDITIONAL_PASS,
											msgStart + s.nbAssets() + " asset(s)  and "
													+ (s.nbNamespaces() - nsRefs.size()) + " sub-collection(s). \n"
													+ "Are you sure you want to destroy " + (multi ? "them?" : "it?"));
								}
							} else {
								// With no assets, a count above the number of targets means empty
								// sub-collections remain, which still asks for confirmation;
								// otherwise the check passes outright.
								if (s.nbNamespaces() > nsRefs.size()) {
									l.executed(ActionPreconditionOutcome.CONDITIONAL_PASS,
											msgStart + (s.nbNamespaces() - nsRefs.size()) + " empty collection(s). \n"
													+ "Are you sure you want to destroy " + (multi ? "them?" : "it?"));
								} else {
									l.executed(ActionPreconditionOutcome.PASS,
											(multi ? "These collections have" : "This collection has")
													+ " no content, so can be safely destroyed.");
								}
							}
						}
					}
				});
			}
		};
	}

	@Override
	public String actionDescription() {
		return "Destroy this collection along with all sub-collections and assets";
	}

}
