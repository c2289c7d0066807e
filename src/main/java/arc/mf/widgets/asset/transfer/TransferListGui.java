/*
 * Shows each transfer that TransferManager holds as a table row whose item is the TransferTask
 * itself, newest first. The constructor subscribes to new tasks and shows the ones already held.
 * Each shown task gets a state listener and a monitor that both ask the table to refresh.
 * Refreshing re-reads every cell from its task, so the text, progress bar and Cancel button always
 * show the task's current state.
 */
package arc.mf.widgets.asset.transfer;

import arc.exception.ThrowableUtil;
import arc.mf.client.agent.task.Monitor;
import arc.mf.client.agent.task.Task;
import arc.mf.client.agent.task.TaskStateChangeListener;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.DataSize;

import java.util.List;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

/**
 * The explorer's bottom pane: one row a transfer (download, upload, archive or sink) with its
 * origin, direction, progress, state and error, and a button to cancel it while it runs.
 */
public class TransferListGui extends BorderPane {

	private TableView<TransferTask> _table;

	public TransferListGui() {
		_table = new TableView<TransferTask>();
		_table.setPlaceholder(new Label("No transfers"));
		_table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

		TableColumn<TransferTask, String> origin = column("Origin", 300, t -> t.origin());
		TableColumn<TransferTask, String> dir = column("Direction", 90, t -> directionName(t.direction()));
		// The value is the task itself, not a number, because the progress cell needs its state,
		// sizes and quantity type together.
		TableColumn<TransferTask, TransferTask> progress = column("Progress", 260, t -> t);
		progress.setCellFactory(c -> new ProgressCell());
		TableColumn<TransferTask, String> state = column("State", 100, t -> stateName(t.state()));
		TableColumn<TransferTask, String> error = column("Error", 250, t -> errorText(t.error()));
		// The task is passed whole so the Cancel cell can read its state and cancel it.
		TableColumn<TransferTask, TransferTask> cancel = column("", 80, t -> t);
		cancel.setCellFactory(c -> new CancelCell());

		_table.getColumns().add(origin);
		_table.getColumns().add(dir);
		_table.getColumns().add(progress);
		_table.getColumns().add(state);
		_table.getColumns().add(error);
		_table.getColumns().add(cancel);
		setCenter(_table);

		// TransferManager registers the listener and copies the held tasks under one lock, so a
		// task added meanwhile ends up either in the list or reported to the listener.
		List<TransferTask> held = TransferManager.addListener(new TransferManager.Listener() {
			@Override
			public void added(TransferTask t) {
				ApplicationThread.execute(() -> show(t));
			}
		});
		for (TransferTask t : held) {
			show(t);
		}
	}

	private static <T> TableColumn<TransferTask, T> column(String name, double width, Function<TransferTask, T> value) {
		TableColumn<TransferTask, T> c = new TableColumn<TransferTask, T>(name);
		c.setPrefWidth(width);
		// The wrapper holds a fixed value taken when the cell is built, so rows change only when
		// refresh() makes the table ask again.
		c.setCellValueFactory(cd -> new ReadOnlyObjectWrapper<T>(value.apply(cd.getValue())));
		return c;
	}

	/**
	 * The newest transfer goes on top. The row is redrawn on every state change and on every poll
	 * of the task's monitor (once a second) until the task finishes.
	 */
	private void show(TransferTask t) {
		// Keeps a task from getting a second row and a second set of listeners if it is shown
		// twice.
		if (_table.getItems().contains(t)) {
			return;
		}
		// Index 0 puts the newest transfer on top.
		_table.getItems().add(0, t);
		t.addStateChangeListener(new TaskStateChangeListener() {
			@Override
			public void stateChanged(Task.State state) {
				refresh();
			}
		});
		t.monitor(new Monitor() {
			@Override
			public void monitor() {
				refresh();
			}

			@Override
			public void finished(Task.State state) {
				refresh();
			}
		});
	}

	private void refresh() {
		// Posted to the application thread, so the table is only touched there, whichever thread
		// the task's callbacks run on.
		ApplicationThread.execute(() -> _table.refresh());
	}

	static String directionName(TransferTask.Direction d) {
		if (d == null) {
			return null;
		}
		switch (d) {
		case UP:
			return "Upload";
		case DOWN:
			return "Download";
		default:
			return "Transfer";
		}
	}

	static String stateName(Task.State s) {
		if (s == null) {
			return null;
		}
		// Turns an enum name into a label: a name such as ABC_DEF becomes "Abc def".
		String n = s.name().replace('_', ' ').toLowerCase();
		return Character.toUpperCase(n.charAt(0)) + n.substring(1);
	}

	static String errorText(Throwable t) {
		if (t == null) {
			return null;
		}
		// Falls back to the exception's class name, so a failed row never shows an empty error.
		return t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
	}

	/**
	 * Fraction done, or -1 (indeterminate) while the total is not known. A completed transfer
	 * always shows full.
	 */
	static double fraction(TransferTask t) {
		if (t.state() == Task.State.COMPLETED) {
			return 1.0;
		}
		long total = t.totalSize();
		if (total <= 0) {
			// A finished task with no known total shows an empty bar instead of an endless
			// indeterminate one.
			return t.state().finished() ? 0.0 : -1.0;
		}
		// Example: 3 of 12 done gives 0.25; a processed count above the total is capped at 1.0.
		return Math.min(1.0, (double) t.totalSizeProcessed() / (double) total);
	}

	static String amount(TransferTask t, long n) {
		if (t.quantityType() == TransferTask.QuantityType.BYTE) {
			return DataSize.bytesToString(n);
		}
		// Uses "item" only for exactly 1, e.g. "1 item", "0 items".
		return n + (n == 1 ? " item" : " items");
	}

	/**
	 * e.g. "3.8 MB of 9.5 MB", "3 of 12 items", or only what is done while the total is unknown.
	 */
	static String progressText(TransferTask t) {
		if (t.totalSize() <= 0) {
			return amount(t, t.totalSizeProcessed());
		}
		// For items, the done part is a bare number, so the unit appears once, as in "3 of 12
		// items".
		String done = t.quantityType() == TransferTask.QuantityType.BYTE ? DataSize.bytesToString(t.totalSizeProcessed())
				: String.valueOf(t.totalSizeProcessed());
		return done + " of " + amount(t, t.totalSize());
	}

	private static class ProgressCell extends TableCell<TransferTask, TransferTask> {
		private ProgressBar _bar = new ProgressBar();
		private Label _text = new Label();
		private HBox _box = new HBox(5, _bar, _text);

		ProgressCell() {
			_box.setAlignment(Pos.CENTER_LEFT);
			_bar.setPrefWidth(100);
		}

		@Override
		protected void updateItem(TransferTask t, boolean empty) {
			super.updateItem(t, empty);
			if (empty || t == null) {
				setGraphic(null);
				return;
			}
			_bar.setProgress(fraction(t));
			_text.setText(progressText(t));
			setGraphic(_box);
		}
	}

	private static class CancelCell extends TableCell<TransferTask, TransferTask> {
		private Button _b = new Button("Cancel");

		CancelCell() {
			_b.setOnAction(e -> {
				final TransferTask t = getItem();
				if (t == null) {
					return;
				}
				// Disabled at once so a second click does not cancel the same task again.
				_b.setDisable(true);
				ThrowableUtil.runWithError("Cancelling transfer", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						t.cancel();
					}
				});
				getTableView().refresh();
			});
		}

		@Override
		protected void updateItem(TransferTask t, boolean empty) {
			super.updateItem(t, empty);
			if (empty || t == null) {
				setGraphic(null);
				return;
			}
			Task.State s = t.state();
			// Cancel is enabled only while the task has not finished and is not already aborting.
			_b.setDisable(s.finished() || s == Task.State.ABORTING);
			setGraphic(_b);
		}
	}
}
