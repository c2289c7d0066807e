/*
 * Shows an object-tree node as a JavaFX tree item, with its icon, name, adornments and description
 * tooltip, and keeps the item in step with the node through a subscription. Every item puts itself
 * in a path-to-item map shared across the tree. Listener callbacks use that map to find the parent
 * or changed item, and they run their work through ApplicationThread. Children load lazily: the
 * first getChildren call schedules a task that shows a loading placeholder and requests the
 * container's whole contents. The contents handler then replaces the placeholder with one item per
 * child, or marks the item a leaf, and collapsing resets the flag so the next expansion reloads.
 */
package arc.gui.jfx.widget.tree;

import arc.exception.ThrowableUtil;
import arc.gui.image.Image;
import arc.gui.image.StandardImages;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.dnd.Highlightable;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class TreeNodeGUI extends TreeItem<Node> {

    /**
     * Placeholder child shown while a load is pending. After a delay of 5 * 1000 it calls the
     * parent's cancelLoad, which does nothing if the contents handler has already set _loaded.
     */
    private static class LoadingItem extends TreeItem<Node> {
        public LoadingItem(String type, TreeNodeGUI parent) {
            super(loadingNode(type));
            setGraphic(new HBox(3, StandardImages.BUSY.copy().nodeCopy(), new Text("Loading ...")));
            ApplicationThread.executeAsync(new Runnable() {
                @Override
                public void run() {
                    parent.cancelLoad();
                }
            }, 5 * 1000);
        }

        /**
         * Stub value for the placeholder. Only type() and readOnly() return something, and its
         * null name makes the sorting comparator in addNode place it last.
         */
        private static Node loadingNode(String type) {

            return new Node() {

                @Override
                public String toString() {
                    return null;
                }

                @Override
                public String type() {
                    return type;
                }

                @Override
                public Image icon() {
                    return null;
                }

                @Override
                public String name() {
                    return null;
                }

                @Override
                public String path() {
                    return null;
                }

                @Override
                public void description(TreeNodeDescriptionHandler dh) throws Throwable {
                }

                @Override
                public List<javafx.scene.Node> adornments() {
                    return null;
                }

                @Override
                public Object object() {
                    return null;
                }

                @Override
                public boolean readOnly() {
                    return true;
                }

                @Override
                public Object subscribe(DynamicBoolean descend, NodeListener l) {
                    return null;
                }

                @Override
                public void unsubscribe(Object key) {
                }

                @Override
                public void discard() {

                }

            };
        }

    }

    /**
     * Row made of an icon box, a name label and an adornment box. The drag-and-drop highlight
     * recolours this row and can mark the name with a question mark.
     */
    private static class NodeGraphic extends HBox implements Highlightable {

        private javafx.scene.Node _openImage;
        private javafx.scene.Node _closedImage;
        private Label _name;
        private HBox _mainIcon;
        private boolean _mayBe;
        private boolean _highlighted;
        private HBox _adorns;
        private Background _oldBackground;

        public NodeGraphic(Node n) {

            _closedImage = n.icon().nodeCopy();
            if (n instanceof Container) {
                Container c = (Container) n;
                // _openImage is set only for containers, so for other nodes setOpen returns early
                // and the closed icon stays.
                _openImage = c.openIcon().nodeCopy();
            }

            // This box holds exactly one image at a time; setOpen swaps it between the open and
            // closed images.
            _mainIcon = new HBox(0);
            _mainIcon.setPrefHeight(16);
            _mainIcon.setPrefWidth(16);
            _mainIcon.getChildren().add(_closedImage);

            _name = new Label(n.name());
            _adorns = new HBox(2);
            setAdornments(n.adornments());

            getChildren().add(_mainIcon);
            getChildren().add(_name);
            getChildren().add(_adorns);
            // The node's description is its tooltip.
            ThrowableUtil.runWithError("tree node description", () -> n.description(d -> TooltipUtil.install(this, d)));

        }

        /**
         * Replaces every current adornment; a null or empty collection leaves the box empty.
         */
        public void setAdornments(Collection<javafx.scene.Node> adorns) {
            _adorns.getChildren().clear();
            if (CollectionUtil.isNotEmpty(adorns)) {
                _adorns.getChildren().addAll(adorns);
            }
        }

        public void setOpen(boolean o) {
            if (_openImage == null) {
                return;
            }
            ObservableList<javafx.scene.Node> children = _mainIcon.getChildren();
            children.clear();
            if (o) {
                children.add(_openImage);
            } else {
                children.add(_closedImage);
            }
        }

        /**
         * A second call while highlighted is ignored, so the saved background and the appended "?"
         * are never doubled.
         */
        @Override
        public void addHighligh(boolean mayBe) {
            if (_highlighted) {
                return;
            }
            _highlighted = true;
            _mayBe = mayBe;
            _oldBackground = DecorationUtil.setBackgroundColour(this, NiceColours.GREY_AAA);
            if (_mayBe) {
                String t = _name.getText() + "?";
                _name.setText(t);
            }
        }

        /**
         * Drops the last character to undo the "?" added by addHighligh, so the label text must
         * not change between the two calls.
         */
        @Override
        public void removeHighlight() {
            if (!_highlighted) {
                return;
            }
            _highlighted = false;
            setBackground(_oldBackground);
            if (_mayBe) {
                String t = _name.getText();
                t = t.substring(0, t.length() - 1);
                _name.setText(t);
            }
        }

    }

    /**
     * True until getChildren schedules a load. Collapsing and cancelLoad set it back, so each
     * later expansion reloads the contents.
     */
    private boolean _isFirstTimeChildren = true;
    private NodeGraphic _g;
    /**
     * Shared by all items of one tree and keyed by node path. The constructor puts each new item
     * here, changeNode re-keys it, and removeNode drops it.
     */
    private Map<String, TreeNodeGUI> _nodeMap;
    /**
     * Key returned by Node.subscribe, which is needed later to unsubscribe; releaseChildren sets
     * it to null.
     */
    private Object _subscription;
    /**
     * Cleared when a load starts and set by the contents handler; cancelLoad reads it when the
     * placeholder's delay ends.
     */
    private boolean _loaded;
    /**
     * Null when the two-argument constructor is used. addNode reads it on its expanded path, and
     * every child item inherits it.
     */
    private TreeView<Node> _tree;

    public TreeNodeGUI(Node n, Map<String, TreeNodeGUI> nodeMap) {
        this(n, nodeMap, null);
    }

    /**
     * _g must exist before setAdornments and before the expansion listener runs, and subscribe
     * comes last so that callbacks see a fully built item.
     */
    public TreeNodeGUI(Node n, Map<String, TreeNodeGUI> nodeMap, TreeView<Node> tree) {
        super(n);
        _tree = tree;
        _nodeMap = nodeMap;
        _g = new NodeGraphic(n);
        setGraphic(_g);
        _nodeMap.put(n.path(), this);
        // Worked out once here and again in changeNode. addNode can later set it to false, and
        // setAsLeaf can set it to true.
        _isLeaf = isLeaf(n);
        setAdornments(n.adornments());
        if (n instanceof HasDynamicAdornments) {
            ((HasDynamicAdornments) n).addAdornmentChangeListener(new AdornmentChangeListener() {

                @Override
                public void changeInAdornments(Node n) {
                    ApplicationThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            setAdornments(n.adornments());
                        }
                    });
                }
            });
        }

        expandedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Collapsing a branch resets the first-time flag, so the next getChildren call
                // fetches fresh contents instead of showing stale ones.
                if (oldValue.equals(newValue)) {
                    return;
                }
                if (!_isLeaf) {
                    _g.setOpen(newValue);
                    if (!newValue) {
                        _isFirstTimeChildren = true;
                    }
                }
            }
        });

        subscribe(n);

    }

    protected void setTree(TreeView<Node> tree) {
        _tree = tree;

    }

    /**
     * Drops any earlier subscription first, so one item holds at most one key.
     */
    private void subscribe(Node n) {
        if (_subscription != null) {
            n.unsubscribe(_subscription);
        }
        // Path at subscribe time, used by the modified callbacks to find the map entry. For
        // example, if "/a/b" is renamed to "/a/c", changeNode looks up "/a/b", re-keys the entry
        // to "/a/c" and subscribes again, so the next change looks up "/a/c".
        final String originalName = n.path();
        _subscription = n.subscribe(DynamicBoolean.TRUE, new NodeListener() {

            @Override
            public void added(Node pn, Node n, int idx) {
                ApplicationThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        addNode(pn, n);
                    }
                });
            }

            @Override
            public void removed(Node pn, Node n) {
                ApplicationThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        removeNode(pn, n);
                    }
                });
            }

            @Override
            public void modified(Node n) {
                ApplicationThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        changeNode(originalName, n, false);
                    }
                });
            }

            @Override
            public void changeInMembers(Node n) {
                ApplicationThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        changeNode(originalName, n, true);
                    }
                });
            }
        });
    }

    private boolean _isLeaf;

    /**
     * A non-container is a leaf. A container is a leaf only when hasChildren says a definite no,
     * and any other answer gives an expandable item.
     */
    private boolean isLeaf(Node n) {
        if (n instanceof Container) {
            Container c = (Container) n;
            Fuzzy hasChildren = c.hasChildren();
            if (hasChildren.no()) {
                return true;
            }
        }
        return !(n instanceof Container);
    }

    /**
     * The parent is looked up by path and marked as a branch. The branch taken depends on this
     * item's own expanded state, not the parent's.
     */
    private void addNode(Node pn, Node n) {
        if (pn == null || n == null) {
            return;
        }
        TreeNodeGUI pi = _nodeMap.get(pn.path());
        if (pi == null) {
            return;
        }
        pi._isLeaf = false;
        if (!expandedProperty().get()) {
            // When collapsed, no child item is built. Instead a children-modification event on the
            // grandparent prompts the view to redraw the parent's disclosure arrow.
            TreeNodeGUI pp = (TreeNodeGUI) pi.getParent();
            if (pp != null) {
                TreeModificationEvent<Node> e = new TreeItem.TreeModificationEvent<Node>(TreeItem.childrenModificationEvent(), pi, pn);
                Event.fireEvent(pp, e);
            }
        } else {
            // When expanded, the new item goes in, and the children are then sorted by name with
            // null names last. For example, comparing "b" with a null name returns -1, so "b"
            // comes first.
            TreeNodeGUI i = new TreeNodeGUI(n, _nodeMap, _tree);
            List<TreeItem<Node>> cs = pi.getChildren();
            TreeItem<Node> selected = _tree.getSelectionModel().getSelectedItem();
            cs.add(i);
            cs.sort(new Comparator<TreeItem<Node>>() {
                @Override
                public int compare(TreeItem<Node> o1, TreeItem<Node> o2) {
                    String s1 = null;
                    String s2 = null;
                    if (o1 != null && o1.getValue() != null) {
                        s1 = o1.getValue().name();
                    }
                    if (o2 != null && o2.getValue() != null) {
                        s2 = o2.getValue().name();
                    }

                    if (s1 == null && s2 == null) {
                        return 0;
                    } else if (s1 == null) {
                        return 1;
                    } else if (s2 == null) {
                        return -1;
                    } else {
                        return s1.compareTo(s2);
                    }
                }
            });
            // Sorting reorders the list, so the selection is cleared and the same item selected
            // again to keep it on that item.
            if (selected != null) {
                _tree.getSelectionModel().clearSelection();
                _tree.getSelectionModel().select(selected);
            }
        }
    }

    /**
     * Moves the map entry to the node's new path and subscribes again with the new node. It then
     * rebuilds the graphic so icon, name, adornments and tooltip match, and recomputes the leaf
     * state.
     */
    private void changeNode(String orignalName, Node n, boolean changeInMembers) {
        if (n == null) {
            return;
        }
        TreeNodeGUI i = _nodeMap.get(orignalName);
        if (i == null) {
            return;
        }
        _nodeMap.remove(orignalName);
        _nodeMap.put(n.path(), i);
        subscribe(n);
        _g = new NodeGraphic(n);
        i.setGraphic(_g);
        _isLeaf = isLeaf(n);

    }

    /**
     * Both the parent and the child must be in the map, or nothing happens. The child's map entry
     * is removed before its name is checked.
     */
    private void removeNode(Node pn, Node n) {
        if (pn == null || n == null) {
            return;
        }
        TreeNodeGUI pi = _nodeMap.get(pn.path());
        if (pi == null) {
            return;
        }
        TreeNodeGUI i = _nodeMap.get(n.path());
        if (i == null) {
            return;
        }
        _nodeMap.remove(n.path());
        String nn = n.name();
        if (nn == null) {
            return;
        }
        pi.getChildren().remove(i);

    }

    @Override
    public ObservableList<TreeItem<Node>> getChildren() {
        // The flag is cleared before scheduling, so repeated calls schedule only one load. The
        // current list is returned at once, and releaseChildren unsubscribes the old descendants
        // before they are cleared.
        if (_isFirstTimeChildren) {
            _isFirstTimeChildren = false;
            // Only the loading placeholder is set here. addChildren replaces it with the real
            // items once the container reports its contents. It is set later, as the tree view
            // asks for the children while it moves its selection for an expansion, and cleared
            // first, as the view would take a replacement for an addition.
            ApplicationThread.executeAsync(() -> {
                releaseChildren();
                super.getChildren().clear();
                super.getChildren().addAll(loadChildren(getValue()));
            });
        }
        return super.getChildren();
    }

    @Override
    public boolean isLeaf() {
        return _isLeaf;
    }

    /**
     * _loaded is reset before the request, so the placeholder's delayed cancelLoad only sees this
     * load's outcome. Checked throwables from the request are rethrown unchecked.
     */
    private ObservableList<TreeItem<Node>> loadChildren(Node n) {
        ObservableList<TreeItem<Node>> loading = FXCollections.observableArrayList();
        _loaded = false;
        loading.add(new LoadingItem(n.type(), this));

        try {
            addChildren(this, n);
        } catch (Throwable t) {
            ThrowableUtil.rethrowAsUnchecked(t);
        }
        return loading;
    }

    /**
     * Requests the range 0 to Long.MAX_VALUE, which is the whole contents in one call. For a
     * non-container nothing is requested, so _loaded stays false and the placeholder's delay
     * collapses the item.
     */
    private void addChildren(TreeNodeGUI node, Node parent) throws Throwable {
        if (parent == null) {
            return;
        }

        if (parent instanceof Container) {
            Container container = (Container) parent;
            container.contents(0, Long.MAX_VALUE, new TreeNodeContentsHandler() {

                @Override
                public void loaded(long start, long end, long total, final List<Node> contents) {
                    // Set before the hop to the application thread, so cancelLoad sees the
                    // contents as arrived even while the item update is still pending.
                    _loaded = true;

                    ApplicationThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            {
                                node.releaseChildren();
                                // This goes through the overridden getChildren. Its flag is
                                // already false, so no new load is scheduled unless a collapse has
                                // reset the flag in the meantime.
                                node.getChildren().clear();
                                if (ListUtil.isEmpty(contents)) {
                                    // Empty or missing contents make the item a leaf, so the view
                                    // stops offering to expand it.
                                    node.setAsLeaf();
                                } else {
                                    for (Node n : contents) {
                                        TreeItem<Node> ti = new TreeNodeGUI(n, _nodeMap, _tree);
                                        node.getChildren().add(ti);
                                    }
                                }

                            }

                        }
                    });
                }
            });
        }

    }

    protected void setAsLeaf() {
        _isLeaf = true;
    }

    /**
     * Walks all descendants depth first and unsubscribes each one still subscribed. Map entries
     * stay, and reloaded items overwrite them when they register the same paths.
     */
    private void releaseChildren() {
        for (TreeItem<Node> c : super.getChildren()) {
            if (c instanceof TreeNodeGUI) {
                TreeNodeGUI t = (TreeNodeGUI) c;
                if (t._subscription != null) {
                    t.getValue().unsubscribe(t._subscription);
                    t._subscription = null;
                }
                t.releaseChildren();
            }
        }
    }

    private void setAdornments(List<javafx.scene.Node> adornments) {
        _g.setAdornments(adornments);
    }

    public Node node() {
        return getValue();
    }

    /**
     * Returns the current graphic, which changeNode replaces whenever the node is modified.
     */
    public javafx.scene.Node widget() {
        return _g;
    }

    /**
     * If contents have arrived, the item is left alone. Otherwise the placeholder is removed and
     * the item collapsed with the flag reset, so the next expansion tries the load again.
     */
    private void cancelLoad() {
        if (_loaded) {
            return;
        }
        _isFirstTimeChildren = true;
        super.getChildren().clear();
        setExpanded(false);
    }

}
