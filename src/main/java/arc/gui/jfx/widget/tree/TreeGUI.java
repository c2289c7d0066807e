package arc.gui.jfx.widget.tree;

import arc.exception.ThrowableUtil;
import arc.gui.jfx.dnd.Highlightable;
import arc.gui.jfx.dnd.SimpleHighlighter;
import arc.gui.jfx.widget.menu.ContextMenuUtil;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectGUIRegistry;
import arc.gui.object.register.ObjectMenuFactory;
import arc.gui.object.register.SystemObjectGUIRegistry;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.Tree;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;
import javafx.util.Callback;

/**
 * Tree view whose cells show each node's graphic, with click, selection, context menu and
 * drag/drop wiring.
 */
public class TreeGUI extends StackPane {

	private ObjectGUIRegistry _ogr;
	private ObjectMenuFactory _mf;
	private TreeView<Node> _view;
	private TreeGUIEventHandler _teh;
	private boolean _readOnly;

	protected class ItemCell extends TreeCell<Node> {

		private Object _subscription;
		private Node _subscribed;

		/**
		 * With a null handler, no click handler is installed, so clicks are not reported. Only a
		 * click on the selected node is: not one on an empty cell or on another node's expander.
		 */
		public ItemCell(TreeGUIEventHandler teh) {

			if (teh == null) {
				return;
			}
			setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					ThrowableUtil.runWithError("mouse click on tree node", new ThrowableUtil.RunnableWithError() {
						@Override
						public void run() throws Throwable {
							if (isSelected()) {
								teh.clicked(getTreeItem().getValue());
							}
						}
					});
				}
			});
		}

		/**
		 * Sets the cell's drag/drop handlers, content, context menu and node subscription each
		 * time JavaFX reuses or refreshes the cell.
		 */
		@Override
		public void updateItem(Node n, boolean empty) {

			super.updateItem(n, empty);
			TreeItem<Node> ti = getTreeItem();
			/* First handle some visual appearance and drag/drop stuff */
			javafx.scene.Node g;
			if (ti == null) {
				g = null;
			} else {
				g = ti.getGraphic();
				/*
				 * Create a list of nodes to pass to the drag/drop and drop handler providers by
				 * walking up the TreeItem stack.
				 */
				List<Node> generations = new ArrayList<Node>();
				// Generations run from this cell's node up to the root, skipping null values: root
				// > A > B gives [B, A, root].
				for (TreeItem<Node> tii = ti; tii != null; tii = tii.getParent()) {
					Node nn = tii.getValue();
					if (nn != null) {
						generations.add(nn);
					}
				}

				/*
				 * Set up accepting drag/drop handler if possible
				 */
				new TreeNodeDragHandler(TreeGUI.this, generations, g, highlighter(g));

			}

			/*
			 * Set content: either the node widget or nothing. Cannot set a
			 * context menu on cells that don't even exist
			 */
			ApplicationThread.execute(new Runnable() {
				@Override
				public void run() {
					// Text is cleared because the node's graphic carries the label.
					setText(null);
					if (empty) {
						setGraphic(null);
						setOnContextMenuRequested(null);
					} else {
						setGraphic(g);
						setMenu(n);
					}
				}
			});

			/*
			 * Subscribe to the given node (for container changes to force updates to
			 * presentation)
			 */
			subscribe(n);
		}

		/**
		 * The graphic is used directly if it can highlight itself; otherwise it is wrapped.
		 */
		private Highlightable highlighter(javafx.scene.Node g) {

			if (g instanceof Highlightable) {
				return (Highlightable) g;
			}
			return new SimpleHighlighter(g);
		}

		private void subscribe(Node n) {

			// An emptied cell also drops the subscription to the node it showed before.
			if (_subscription != null) {
				_subscribed.unsubscribe(_subscription);
				_subscription = null;
			}
			if (n == null) {
				return;
			}
			// The subscription and its node are kept so the next call can cancel it before
			// subscribing again.
			_subscribed = n;
			_subscription = n.subscribe(DynamicBoolean.TRUE, new NodeListener() {

				@Override
				public void added(Node pn, Node n, int idx) {
					doUpdate(pn);
				}

				@Override
				public void removed(Node pn, Node n) {
					doUpdate(pn);
				}

				@Override
				public void modified(Node n) {
					doUpdate(n);
				}

				@Override
				public void changeInMembers(Node n) {
					doUpdate(n);
				}
			});

		}

		/**
		 * The refresh runs on the application thread, because listener callbacks may arrive on
		 * another thread.
		 */
		private void doUpdate(Node n) {
			ApplicationThread.execute(new Runnable() {

				@Override
				public void run() {
					// The node is redrawn with content, whether it is a Container or a leaf.
					updateItem(n, false);
				}
			});
		}

		private void setMenu(Node n) {

			// Nodes with no node or no object get no context menu.
			setOnContextMenuRequested(null);
			if (n == null) {
				return;
			}
			Object o = n.object();
			if (o == null) {
				return;
			}
			// Set, not added, so a reused cell has only the menu of the node it now shows.
			setOnContextMenuRequested(new EventHandler<ContextMenuEvent>() {
				@Override
				public void handle(ContextMenuEvent event) {
					// A consumed event means another handler owns the menu.
					if (event.isConsumed()) {
						/* something else is handling the menu */
						return;
					}
					ObjectGUI og = objectGUI(o);
					if (og == null) {
						return;
					}

					/*
					 * Identify selected node and derived selection generations
					 */
					TreeItem<Node> ti = _view.getSelectionModel().getSelectedItem();
					// The menu is built from the tree's current selection, so it needs a selected
					// item.
					if (ti == null) {
						return;
					}

					/* Derive the generations from the selection */
					final List<Node> generations = new ArrayList<Node>();
					for (; ti != null; ti = ti.getParent()) {
						Node n = ti.getValue();
						if (n != null) {
							generations.add(n);
						}
					}

					/* Derive selected objects */
					final List<Object> selected = new ArrayList<Object>(1);
					// The selection set holds only this cell's object, while the generations list
					// is passed as the menu's object argument.
					selected.add(o);

					/* Aquire menu and display */
					ThrowableUtil.runWithError("Building tree view context menu", new ThrowableUtil.RunnableWithError() {
						@Override
						public void run() throws Throwable {
							// The menu is shown once the Future completes.
							_mf.menu(window(), og, generations, new SelectedObjectSet() {
								@Override
								public List<?> selections() {
									return selected;
								}
							}, false).then(ContextMenuUtil.show(window(), event));
						}
					});
				}
			});
		}
	}

	/**
	 * tree supplies the root; teh may be null, in which case clicks and selections go unreported.
	 */
	public TreeGUI(Tree tree, final TreeGUIEventHandler teh) throws Throwable {

		_teh = teh;
		TreeNodeGUI rootItem = new TreeNodeGUI(tree.root(), new HashMap<>());
		// The root starts expanded so its children are visible at once.
		rootItem.setExpanded(true);

		_view = new TreeView<Node>(rootItem);
		_view.setEditable(true);
		rootItem.setTree(_view);
		_view.setCellFactory(new Callback<TreeView<Node>, TreeCell<Node>>() {
			@Override
			public TreeCell<Node> call(TreeView<Node> param) {
				return new ItemCell(teh);
			}
		});

		getChildren().add(_view);
		// Selection changes are reported through runWithError, so a failing handler cannot break
		// the selection model.
		_view.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<TreeItem<Node>>() {

			public void onChanged(Change<? extends TreeItem<Node>> c) {

				ThrowableUtil.runWithError("TreeGUI selection changed", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						handleSelect(c);
					}
				});
			}
		});

		// The registry and menu factory start as system defaults; setObjectRegistry can replace
		// the registry.
		_ogr = SystemObjectGUIRegistry.get();
		_mf = DefaultTreeNodeMenuFactory.INSTANCE;
	}

	private void handleSelect(ListChangeListener.Change<? extends TreeItem<Node>> c) throws Throwable {

		if (_teh == null) {
			return;
		}
		// Only the primary selected item is reported, even when several items change at once. It is
		// read from the changed list, as the model's selected item is not yet set when it changes.
		TreeItem<Node> ti = c.getList().isEmpty() ? null : c.getList().get(0);
		if (ti == null) {
			return;
		}

		/* Derive the generations from the selection */
		List<Node> generations = new ArrayList<Node>();
		for (TreeItem<Node> tii = ti; tii != null; tii = tii.getParent()) {
			Node nn = tii.getValue();
			if (nn != null) {
				generations.add(nn);
			}
		}
		_teh.selected(generations);
	}

	/**
	 * Returns null when no registry is set or nothing is registered for o.
	 */
	protected ObjectGUI objectGUI(Object o) {

		if (_ogr != null) {
			ObjectGUI og = _ogr.guiFor(o);
			if (og != null) {
				return og;
			}
		}
		return null;
	}

	public void setObjectRegistry(ObjectGUIRegistry ogr) {
		_ogr = ogr;
	}

	/**
	 * Valid only once the tree is attached to a scene and window.
	 */
	private Window window() {
		return getScene().getWindow();
	}

	public void setReadOnly(boolean b) {
		_readOnly = b;
	}

	public boolean readOnly() {
		return _readOnly;
	}

	/**
	 * Selection is changed on the application thread.
	 */
	public void selectRoot() {
		
		ApplicationThread.execute(new Runnable() {
			@Override
			public void run() {
				TreeItem<Node> r = _view.getRoot();
				_view.getSelectionModel().select(r);
			}
		});
	}

	public void select(final String s) {
	
		ApplicationThread.execute(new Runnable() {
			@Override
			public void run() {
				// A null name matches nothing, so nothing is selected.
				if (s == null) {
					// Cannot search for null
					return;
				}
				TreeItem<Node> r = _view.getRoot();
				select(r, s);
			}
		});
	}

	/**
	 * Returns the nodes of all selected items, in selection-model order.
	 */
	public List<Node> selection() {

		return Transform.transformNE(_view.getSelectionModel().getSelectedItems(), new Transformer<TreeItem<Node>, Node>() {
			@Override
			public Node transform(TreeItem<Node> input) throws Throwable {
				return input.getValue();
			}
		});
	}

	/**
	 * Depth-first search by exact name, starting with n itself.
	 */
	private void select(TreeItem<Node> n, String s) {

		if (n == null) {
			return;
		}
		// An item with a null name ends the search of its subtree.
		String name = n.getValue().name();
		if (name == null) {
			return;
		}
		if (name.equals(s)) {
			_view.getSelectionModel().select(n);
			return;
		}
		// Direct children are checked before descending, and the first matching child stops the
		// loop.
		for (TreeItem<Node> nn : n.getChildren()) {
			if (nn.getValue().name().equals(s)) {
				_view.getSelectionModel().select(nn);
				return;
			} else if (!nn.getChildren().isEmpty()) {
				// A match found deeper does not stop the loop, so later siblings are still
				// searched.
				select(nn, s);
			}
		}
	}

}
