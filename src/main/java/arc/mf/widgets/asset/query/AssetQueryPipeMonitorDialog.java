/*
 * Modal window that follows a background service by its id while it works through a known number
 * of sub-operations. show starts a BackgroundServiceMonitor, and each check is handed to
 * updateStatus. That method closes the window on abort and otherwise updates the progress bar, the
 * processed count, the failure count and the failure traces on the application thread. The single
 * button starts as Abort, which asks for confirmation, then calls BackgroundService.abort and
 * closes. Once the service has finished or failed, the button becomes Dismiss or Failed and closes
 * through hide. show and hide both check _bsm, so a repeated call has no effect.
 */
package arc.mf.widgets.asset.query;

import arc.gui.image.StandardImages;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.ArcProgressBar;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.dialog.Dialog;
import arc.gui.jfx.widget.scroll.ScrollPolicy;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.ScrollUtil;
import arc.mf.client.util.ActionListener;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.model.service.BackgroundService;
import arc.mf.model.service.BackgroundServiceMonitor;
import arc.mf.model.service.BackgroundServiceMonitorHandler;

import java.util.Collection;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class AssetQueryPipeMonitorDialog {

	private static final int WIDTH = 260;
	private static final int HEIGHT = 200;
	private static final int GAP = 8;

	/**
	 * Id of the background service; used both to monitor it and to abort it.
	 */
	private long _id;
	private String _action;
	private BackgroundServiceMonitor _bsm;
	private Stage _win;

	/**
	 * Expected number of sub-operations, used as the denominator of the progress ratio and shown
	 * after the processed count.
	 */
	private long _total;

	private ProgressBar _pb;
	private Button _abortDismiss;
	/**
	 * Set on the application thread once the service has finished or failed; from then on the
	 * button closes the window instead of asking to abort.
	 */
	private boolean _completed;
	private Text _processed;
	private Text _failures;
	private Text _failureLabel;
	private TextArea _failureStacks;

	public AssetQueryPipeMonitorDialog(long id, Window owner, String title, String action, long total) {
		_id = id;
		_action = action;
		_total = total;
		_completed = false;
		VBox vp = new VBox(GAP);
		vp.setPadding(new Insets(5));
		vp.setPrefSize(WIDTH, HEIGHT);
		DecorationUtil.setBackgroundColour(vp, NiceColours.WHITE);

		vp.getChildren().add(createStatusInfo());
		vp.getChildren().add(createProgressBar());
		_failureStacks = new TextArea();
		_failureStacks.setEditable(false);
		_failureStacks.setWrapText(true);
		// The large preferred size lets the text area fill the scroll pane, which grows vertically
		// with the window because of its Vgrow setting.
		_failureStacks.setPrefSize(1000, 1000);
		InsetUtil.setMargin(_failureStacks, 2);
		ScrollPane sp = new ScrollPane(_failureStacks);
		sp.setMinHeight(80);
		ScrollUtil.setPolicy(sp, ScrollPolicy.AUTO);
		InsetUtil.setMarginLeft(sp, 2);
		InsetUtil.setMarginBottom(sp, 2);
		InsetUtil.setMarginRight(sp, 2);
		VBox.setVgrow(sp, Priority.ALWAYS);
		BorderStroke bs = new BorderStroke(NiceColours.GREY_CCC, BorderStrokeStyle.SOLID, new CornerRadii(2),
				new BorderWidths(1));
		sp.setBorder(new Border(bs));
		_failureLabel = new Text("Failure details:");
		_failureLabel.setFont(Font.font(null, FontWeight.BOLD, 11));
		_failureLabel.setFill(Color.GRAY);
		InsetUtil.setMarginLeft(_failureStacks, 4);
		InsetUtil.setMarginTop(_failureStacks, 10);
		vp.getChildren().add(_failureLabel);
		vp.getChildren().add(sp);

		vp.getChildren().add(createButtonBar());

		_win = new Stage();
		_win.setScene(new Scene(vp));
		// Application-modal, so no other window of the application takes input while this one is
		// open.
		_win.initModality(Modality.APPLICATION_MODAL);
		_win.setResizable(true);
		_win.setTitle(title);
	}

	public void show() {
		// A non-null _bsm means monitoring is already running, so a second call to show is
		// ignored.
		if (_bsm == null) {
			_pb.setProgress(0);
			_bsm = new BackgroundServiceMonitor(_id, new BackgroundServiceMonitorHandler() {

				@Override
				public void checked(BackgroundService bs) {
					updateStatus(bs);
				}
			});
			// Starts periodic checks with an interval argument of 1000; every check result reaches
			// updateStatus.
			_bsm.execute(1000);
			_win.show();
		}
	}

	public void hide() {
		if (_bsm == null) {
			return;
		}
		// Polling is cancelled before the window closes, so no further status updates arrive
		// afterwards.
		_bsm.cancel();
		_bsm = null;
		closeDialog();
	}

	private void updateStatus(final BackgroundService bs) {
		// The abort case is handled on the calling thread and stops monitoring without touching
		// any control.
		if (bs.aborted()) {
			hide();
			return;
		}
		ApplicationThread.execute(new Runnable() {

			@Override
			public void run() {
				// Failure is tested before completion; on failure the progress bar and counts keep
				// their last values and only the button changes, showing the error as its tooltip.
				if (bs.failed()) {
					_completed = true;
					_abortDismiss.setText("Failed");
					_abortDismiss.setTextFill(NiceColours.RED);
					TooltipUtil.install(_abortDismiss, bs.error());
				} else if (bs.finished()) {
					_pb.setProgress(1.0);
					_processed.setText(String.valueOf(bs.numberSubOperationsCompleted()));
					updateFailureList(bs);
					_completed = true;
					_abortDismiss.setText("Dismiss");
					TooltipUtil.install(_abortDismiss, "Close status monitor");
				} else {
					_processed.setText(bs.numberSubOperationsCompleted() + " / " + _total);
					updateFailureList(bs);
					// For example, 25 completed out of a total of 100 gives a progress of 0.25.
					double pg = ((double) bs.numberSubOperationsCompleted()) / ((double) _total);
					_pb.setProgress(pg);
				}
			}
		});
	}

	private void updateFailureList(BackgroundService bs) {
		_failures.setText(String.valueOf(bs.numberOfFailures()));
		Collection<String> stacks = bs.failureStackTraces();
		// When no traces come back, the failure count still updates and any traces already shown
		// stay in place.
		if (stacks == null) {
			return;
		}
		addToFailures(stacks, bs.numberOfFailures());
	}

	private void addToFailures(Collection<String> stacks, long cnt) {
		_failureLabel.setFill(NiceColours.BLACK);
		_failureLabel.setText("Failure details (displaying 1 of " + cnt + "):");
		// Every check brings the whole list, so it replaces what is shown.
		_failureStacks.clear();
		int i = 0;
		for (String s : stacks) {
			// Each trace is preceded by its index, counting from 0, so the first trace follows a
			// "0." line.
			_failureStacks.appendText(String.valueOf(i) + ".\n");
			_failureStacks.appendText(s);
			i++;
		}
	}

	private Node createStatusInfo() {
		GridPane t = new GridPane();
		t.setHgap(GAP);
		t.setVgap(GAP);
		InsetUtil.setMargin(t, 4);

		_processed = new Text();
		_processed.setFont(new Font(12));
		_failures = new Text();
		_failures.setFont(new Font(12));

		Text ph = new Text("Progress:");
		ph.setFont(Font.font(null, FontWeight.BOLD, 12));
		// The heading spans rows 0 and 1 of column 0, so the processed and failures rows begin at
		// row 2.
		t.add(ph, 0, 0, 1, 2);
		t.add(new Text("Processed:"), 0, 2);
		t.add(_processed, 1, 2);
		t.add(new Text("Failures:"), 0, 3);
		t.add(_failures, 1, 3);

		return t;
	}

	private Node createProgressBar() {
		_pb = new ArcProgressBar();
		_pb.setPrefWidth(250);
		return _pb;
	}

	private ButtonBar createButtonBar() {
		ButtonBar bb = new ButtonBar();
		InsetUtil.setMarginTop(bb, 10);
		InsetUtil.setMarginBottom(bb, 5);
		bb.setMaxHeight(25);
		_abortDismiss = new Button("Abort");
		InsetUtil.setPadding(_abortDismiss, 10);
		TooltipUtil.install(_abortDismiss, "Stop " + _action);
		bb.getButtons().add(_abortDismiss);
		_abortDismiss.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				abortOrDismiss();
			}

		});
		return bb;
	}

	private void closeDialog() {
		if (_win != null) {
			// Closing runs on the application thread, and _win is cleared there so that later
			// calls skip it.
			ApplicationThread.execute(new Runnable() {

				@Override
				public void run() {
					_win.hide();
					_win.close();
					_win = null;
				}
			});
		}

	}

	private void abortOrDismiss() {
		// After completion the button just stops monitoring and closes; otherwise the abort must
		// first be confirmed in a dialog.
		if (_completed) {
			hide();
		} else {
			Dialog.confirm(StandardImages.QUESTION, "Confirm Abort", "Please confirm you wish to abort the task.",
					new ActionListener() {

						@Override
						public void executed(boolean succeeded) {
							if (succeeded) {
								// Aborts the service by id, then closes the window directly.
								BackgroundService.abort(_id);
								closeDialog();
							}

						}
					});
		}
	}

}
