/*
 * Installs drag-and-drop handlers on one tree cell graphic, given the cell's node followed by its
 * ancestors. A drag starts from the first node's object only if that object is a
 * TransferableObject, whose TransferableState is carried on the dragboard as a string. Drag-over
 * and drop both read the dragboard back through draggedObject. They ask the first node's ObjectGUI
 * for a DropHandler over the whole node list and use the Highlightable to show whether a drop is
 * possible. Drag-exit and drop both clear that highlight.
 */
package arc.gui.jfx.widget.tree;

import arc.exception.ThrowableUtil;
import arc.gui.jfx.dnd.DragWidget;
import arc.gui.jfx.dnd.DropCheck;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.dnd.DropListener;
import arc.gui.jfx.dnd.Highlightable;
import arc.gui.object.register.ObjectGUI;
import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableState;
import arc.mf.object.tree.Node;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public class TreeNodeDragHandler {

	private TreeGUI _tree;
	private List<Node> _ns;

	public TreeNodeDragHandler(TreeGUI tree, List<Node> ns, javafx.scene.Node w, Highlightable hl) {

		_tree = tree;
		_ns = ns;
		// Without a widget no handlers are installed, although the tree and node list are still
		// stored.
		if (w == null) {
			return;
		}
		w.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				ThrowableUtil.runWithError("TreeNode drag over event", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						handleDragOver(event, hl);
					}
				});
			}
		});
		w.setOnDragExited(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				handleDragExit(event, hl);
			}
		});
		w.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				ThrowableUtil.runWithError("Tree node drop event", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						handleDrop(event, w, hl);
					}
				});
			}
		});
		w.setOnDragDone(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				handleDone(event);
			}
		});
		w.setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				ThrowableUtil.runWithError("Tree node drag start", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						handleDrag(event);
					}
				});
			}
		});

	}

	private void handleDrag(MouseEvent event) throws Throwable {
		event.consume();
		if (ListUtil.isEmpty(_ns)) {
			return;
		}
		// The first entry is the cell's own node, because TreeGUI builds the list from the cell
		// upward.
		Node n = _ns.get(0);
		Object o = n.object();
		if (o == null || !(o instanceof TransferableObject)) {
			return;
		}

		TransferableState ts = ((TransferableObject) o).transferableState();
		ClipboardContent cc = new ClipboardContent();
		// The state travels in its string form, which draggedObject turns back into an object
		// through TransferableState.
		cc.putString(ts.toString());
		// The drag is started on the whole TreeGUI and offers a move only.
		Dragboard db = _tree.startDragAndDrop(TransferMode.MOVE);
		db.setContent(cc);
		/* Now, gather some information about the presentation of each object. */
		ObjectGUI og = _tree.objectGUI(o);

		DragWidget dw;
		// With no registered GUI for the object, the drag image is a copy of the node's icon.
		if (og == null) {
			dw = new DragWidget(n.icon().nodeCopy());
		} else {
			dw = og.dragWidget(o);
		}
		db.setDragView(dw.widget());
	}

	private void handleDone(DragEvent event) {
		event.consume();
	}

	private void handleDrop(DragEvent event, javafx.scene.Node n, Highlightable hl) throws Throwable {
		if (hl != null) {
			hl.removeHighlight();
		}
		// Passing true marks the drop as completed even when nothing is then handed to a drop
		// handler.
		Object o = draggedObject(event, true);
		if (o == null) {
			return;
		}
		// A single object is wrapped in a list so the drop handler always receives a collection.
		Collection<Object> os = o instanceof Collection ? (Collection<Object>) o : ListUtil.list(o);

		/*
		 * Get the final drag/drop handler and possibly drop these objects onto it
		 */
		DropHandler dh = dropHandler();
		if (dh == null) {
			return;
		}
		dh.drop(n, os, new DropListener() {
			@Override
			public void dropped(DropCheck dc) {
				// We don't care for now
			}
		});
	}

	private void handleDragExit(DragEvent event, Highlightable hl) {
		if (hl != null) {
			hl.removeHighlight();
		}
		event.consume();
	}

	private void handleDragOver(DragEvent event, Highlightable hl) throws Throwable {
		Object o = draggedObject(event, false);
		if (o == null) {
			return;
		}

		/*
		 * We cannot check on a per "file" basis, just check the first object and hope
		 * for the best !!
		 */
		if (o instanceof Collection) {
			Collection<Object> os = (Collection<Object>) o;
			if (CollectionUtil.isEmpty(os)) {
				return;
			}
			// Only the first element is checked on behalf of the whole collection.
			o = os.iterator().next();
		}

		/*
		 * Now derive the effective drop handler and check as to whether a drop can be
		 * made or not
		 */
		DropHandler dh = dropHandler();
		if (dh == null) {
			return;
		}

		DropCheck dc = dh.checkCanDrop(o);
		// On a definite no, the transfer modes are not accepted, so JavaFX does not allow the drop
		// on this widget.
		if (dc.canDrop().no()) {
			return;
		}

		/* Great -- OK to drop. Make some annotation :-) */
		event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
		if (hl != null) {
			// The highlight is told whether the answer was only a maybe.
			hl.addHighligh(dc.canDrop().maybe());
		}

	}

	private Object draggedObject(DragEvent event, boolean complete) throws Throwable {

		Dragboard db = event.getDragboard();
		// The event is consumed before any check, so it goes no further even when null is
		// returned.
		event.consume();
		if (complete) {
			event.setDropCompleted(true);
		}

		if (ListUtil.isEmpty(_ns)) {
			return null;
		}
		// Files take precedence over a string, and only the first file is used.
		if (db.hasFiles()) {
			List<File> files = db.getFiles();
			if (ListUtil.isEmpty(files)) {
				return null;
			}
			return files.get(0);
		} else if (db.hasString()) {
			// String content is parsed as a TransferableState, which reverses what handleDrag put
			// on the dragboard.
			TransferableState ts = new TransferableState(db.getString(), true);
			return ts.object();
		}
		return null;
	}

	private DropHandler dropHandler() {

		// Callers reach this only after draggedObject has returned non-null, which requires a
		// non-empty node list. The handler comes from the first node's object but is given every
		// node.
		Object o = _ns.get(0).object();
		ObjectGUI og = _tree.objectGUI(o);
		if (og == null) {
			return null;
		}
		return og.dropHandler(_ns);
	}

}
