/*
 * Wraps a JavaFX Dialog<ButtonType> behind the arc.gui.dialog.Dialog interface, with static
 * helpers that build, size and show common dialogs. OK starts disabled; pressing it is routed to
 * executeAction, which disables both buttons and gives the DialogCallback a DialogCloseAction. The
 * callback later decides, on the application thread, whether the dialog closes or the buttons come
 * back. Cancel goes through confirmDestroy, which may ask first, then destroy tells the callback
 * and closes. The postDialog helpers wrap an ActionListener and an optional AsynchronousAction in
 * such a callback and can tie OK's enabled state to the content's validity.
 */
package arc.gui.jfx.widget.dialog;

import arc.exception.ThrowableUtil;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.dialog.DialogCallback;
import arc.gui.dialog.DialogCloseAction;
import arc.gui.dialog.DialogCloseListener;
import arc.gui.dialog.DialogProperties;
import arc.gui.image.Image;
import arc.gui.image.StandardImages;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.image.PictureFrame;
import arc.gui.jfx.widget.scroll.ScrollPolicy;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.util.Validity;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.StringUtil;

import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Window;

public class Dialog implements arc.gui.dialog.Dialog {

    /**
     * Label given to the cancel button by the constructors that take no cancel label of their own,
     * and by DialogFactory's shorter create.
     */
    public static final String DEFAULT_CANCEL_BUTTON = "Cancel";

    /**
     * Kept so the cancel confirmation can name the dialog in its header.
     */
    private String _title;
    /**
     * Each button field stays null when its label was null, which is why most methods check before
     * touching them.
     */
    private Button _ok;
    private Button _cancel;
    /**
     * Receives ok and cancel; when null, OK and cancel both just close the dialog.
     */
    private DialogCallback _dcb;
    private javafx.scene.control.Dialog<ButtonType> _d;
    /**
     * When true, cancel asks for confirmation first; false until setConfirmCancel changes it.
     */
    private boolean _confirmCancel;

    /**
     * The convenience constructors delegate to the last one with modal set to false. Those without
     * an owner pass null, and those without a cancel label use DEFAULT_CANCEL_BUTTON.
     */
    public Dialog(String title, String okButton, Node content, int width, int height, ScrollPolicy sp,
            DialogCallback dcb) {

        this(null, title, okButton, DEFAULT_CANCEL_BUTTON, content, width, height, false, sp, dcb);
    }

    public Dialog(Window owner, String title, String okButton, Node content, int width, int height,
            ScrollPolicy sp, DialogCallback dcb) {

        this(owner, title, okButton, DEFAULT_CANCEL_BUTTON, content, width, height, false, sp, dcb);
    }

    public Dialog(String title, String okButton, String cancelButton, Node content, int width, int height,
            ScrollPolicy sp, DialogCallback dcb) {

        this(null, title, okButton, cancelButton, content, width, height, false, sp, dcb);
    }

    public Dialog(Window owner, String title, String okButton, String cancelButton, Node content, int width,
            int height, ScrollPolicy sp, DialogCallback dcb) {

        this(owner, title, okButton, cancelButton, content, width, height, false, sp, dcb);
    }

    /**
     * Builds a fixed-size, non-resizable dialog with a white pane and the requested buttons. It
     * does not show it; callers must call show.
     */
    public Dialog(Window owner, String title, String okButton, String cancelButton, Node content, int width,
            int height, boolean modal, ScrollPolicy sp, DialogCallback dcb) {

        _title = title;
        _dcb = dcb;
        _confirmCancel = false;
        _d = new javafx.scene.control.Dialog<ButtonType>();
        DecorationUtil.setBackgroundColour(_d.getDialogPane(), NiceColours.WHITE);

        _d.setResizable(false);

        // Min, max and preferred size are all the same values, so the pane keeps exactly width by
        // height, e.g. 320 by 200 for confirm.
        _d.getDialogPane().setMinSize(width, height);
        _d.getDialogPane().setMaxSize(width, height);
        _d.getDialogPane().setPrefSize(width, height);

        // Must run before anything touches _ok or _cancel, since those fields are only set here.
        createButtons(okButton, cancelButton);

        // JavaFX requires initOwner and initModality before the dialog is first shown, so they are
        // done in the constructor.
        if (owner != null) {
            _d.initOwner(owner);
        }

        // A modal dialog with no owner blocks the whole application; with an owner it blocks only
        // that window.
        if (modal) {
            if (owner == null) {
                _d.initModality(Modality.APPLICATION_MODAL);
            } else {
                _d.initModality(Modality.WINDOW_MODAL);
            }
        } else {
            _d.initModality(Modality.NONE);
        }
        // The title is applied only when StringUtil.hasValueIgnoringWhitespace holds for it;
        // otherwise the pane keeps its JavaFX default.
        if (StringUtil.hasValueIgnoringWhitespace(title)) {
            _d.titleProperty().set(title);
        }

        // Content is set as the dialog's graphic, not as the pane's content node.
        _d.setGraphic(content);
    }

    /**
     * Adds an APPLY button for a non-null OK label and a CANCEL_CLOSE button for a non-null cancel
     * label. Passing null leaves that button out and its field null.
     */
    private void createButtons(final String okButton, final String cancelButton) {

        if (okButton != null) {
            ButtonType ok = new ButtonType(okButton, ButtonBar.ButtonData.APPLY);
            _d.getDialogPane().getButtonTypes().add(ok);
            _ok = (Button) _d.getDialogPane().lookupButton(ok);
            // OK starts disabled, so a caller must enable it, as postDialog does through
            // enableAction or validity listeners.
            _ok.setDisable(true);
            _ok.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    // executeAction can throw Throwable, which an EventHandler cannot, so it runs
                    // inside ThrowableUtil.runWithError with this description.
                    ThrowableUtil.runWithError("Creating buttons: ok=" + okButton + " cancel=" + cancelButton,
                            new ThrowableUtil.RunnableWithError() {

                                @Override
                                public void run() throws Throwable {
                                    executeAction();
                                }
                            });
                    // Consume so the dialog is not closed by the default button handling.
                    event.consume();
                }
            });
        }
        if (cancelButton != null) {
            ButtonType cancel = new ButtonType(cancelButton, ButtonBar.ButtonData.CANCEL_CLOSE);
            _d.getDialogPane().getButtonTypes().add(cancel);
            _cancel = (Button) _d.getDialogPane().lookupButton(cancel);
            _cancel.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    ThrowableUtil.runWithError("Creating buttons: ok=" + okButton + " cancel=" + cancelButton,
                            new ThrowableUtil.RunnableWithError() {

                                @Override
                                public void run() throws Throwable {
                                    confirmDestroy();
                                }
                            });
                    // Consumed like OK, so that closing is left to confirmDestroy and destroy
                    // rather than the CANCEL_CLOSE default.
                    event.consume();
                }
            });
        }
    }

    /**
     * With no callback the dialog simply closes. Otherwise the callback gets a DialogCloseAction
     * it must invoke once it knows the outcome.
     */
    @Override
    public void executeAction() throws Throwable {
        // Disabling both buttons first stops a second OK, or a cancel, while the callback may
        // still be working asynchronously.
        _ok.setDisable(true);
        if (_cancel != null) {
            _cancel.setDisable(true);
        }
        if (_dcb == null) {
            _d.close();
        } else {
            _dcb.ok(new DialogCloseAction() {

                @Override
                public void executed(final boolean ok) {
                    // The outcome may arrive on another thread, so closing or re-enabling is
                    // passed to ApplicationThread.execute before JavaFX nodes are touched.
                    ApplicationThread.execute(new Runnable() {

                        @Override
                        public void run() {
                            if (ok) {
                                _d.close();
                            } else {
                                // On failure OK is re-enabled whatever the content's validity, so
                                // the user can retry or cancel.
                                _ok.setDisable(false);
                                if (_cancel != null) {
                                    _cancel.setDisable(false);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Cancels the dialog, first asking for confirmation when setConfirmCancel(true) was called.
     */
    private void confirmDestroy() throws Throwable {

        if (_confirmCancel) {
            // Hidden rather than closed while the alert is up, so it can be shown again if the
            // user chooses No.
            _d.hide();
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Cancel?");
            alert.setHeaderText("Do you wish to cancel:" + _title);
            ButtonType yesCancel = new ButtonType("Yes, cancel", ButtonBar.ButtonData.APPLY);
            ButtonType no = new ButtonType("No", ButtonBar.ButtonData.CANCEL_CLOSE);
            alert.getButtonTypes().setAll(yesCancel, no);
            ((Button) alert.getDialogPane().lookupButton(yesCancel)).addEventFilter(ActionEvent.ACTION,
                    new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(ActionEvent event) {
                            ThrowableUtil.runWithError("Confirm destroy", new ThrowableUtil.RunnableWithError() {

                                @Override
                                public void run() throws Throwable {
                                    destroy();
                                }
                            });
                        }
                    });
            // Trace: Yes runs destroy through the event filter, and the checks below skip it so
            // destroy is not repeated. No shows the dialog again. Any other result also destroys.
            Optional<ButtonType> r = alert.showAndWait();

            if (r.get() == no) {
                _d.show();
            } else if (r.get() != yesCancel) {
                destroy();
            }
        } else {
            destroy();
        }
    }

    /**
     * Tells the callback of the cancel, then closes. Public, so callers can cancel without the
     * confirmation step.
     */
    public void destroy() throws Throwable {

        if (_dcb != null) {
            _dcb.cancel();
        }
        _d.close();
    }

    public boolean confirmCancel() {

        return _confirmCancel;
    }

    @Override
    public void setConfirmCancel(boolean confirm) {

        _confirmCancel = confirm;
    }

    /**
     * Wraps plain strings as Text nodes for the String overloads below.
     */
    private static Node dialogText(String t) {

        return new Text(t);
    }

    /**
     * inform overloads without a size go through the six-argument postDialog, giving 400 by 300
     * and a single Dismiss button, titled Information when no title is given.
     */
    public static Dialog inform(String what) {

        return inform("Information", dialogText(what), (ActionListener) null);
    }

    public static Dialog inform(String title, String what) {

        return inform(title, dialogText(what), (ActionListener) null);
    }

    /**
     * Shows an information dialog box.
     * 
     * @param title
     *            Dialog title.
     * @param what
     *            Dialog content.
     * @param width
     *            Width of the dialog (in pixels).
     * @param height
     *            Height of the dialog (in pixels).
     */
    public static Dialog inform(String title, String what, int width, int height) {
        return postDialog(StandardImages.INFORMATION, title, "Dismiss", null, dialogText(what), width, height, null);
    }

    public static Dialog inform(String title, String what, ActionListener al) {

        return inform(title, dialogText(what), al);
    }

    public static Dialog inform(String title, Node what, ActionListener al) {

        return postDialog(StandardImages.INFORMATION, title, "Dismiss", null, what, al);
    }

    /**
     * confirm overloads without a size use 320 by 200 with Confirm and Cancel, and the QUESTION
     * icon unless one is passed.
     */
    public static Dialog confirm(String title, String what, ActionListener al) {

        return confirm(title, dialogText(what), al);
    }

    public static Dialog confirm(String title, Node what, ActionListener al) {

        return postDialog(StandardImages.QUESTION, title, "Confirm", "Cancel", what, 320, 200, al);
    }

    public static Dialog confirm(String title, Node what, ActionListener al, int width, int height) {

        return postDialog(StandardImages.QUESTION, title, "Confirm", "Cancel", what, width, height, al);
    }

    /**
     * Labelled Yes and No. With confirmation off, No runs destroy, so the listener is told false
     * through the callback's cancel.
     */
    public static Dialog confirmYesNo(String title, Node what, ActionListener al) {

        return postDialog(StandardImages.QUESTION, title, "Yes", "No", what, 320, 200, al);
    }

    public static Dialog confirmYesNo(Image icon, String title, String what, ActionListener al) {

        return postDialog(icon, title, "Yes", "No", dialogText(what), 320, 200, al);
    }

    public static Dialog confirm(Image icon, String title, String what, ActionListener al) {

        return postDialog(icon, title, "Confirm", "Cancel", dialogText(what), 320, 200, al);
    }

    public static Dialog confirm(Image icon, String title, Node what, ActionListener al) {

        return postDialog(icon, title, "Confirm", "Cancel", what, 320, 200, al);
    }

    /**
     * warn overloads reach the sized form with 320 by 200, the WARNING icon and only a Dismiss
     * button.
     */
    public static Dialog warn(String what) {

        return warn("Warning", dialogText(what), (ActionListener) null);
    }

    public static Dialog warn(String title, String what) {

        return warn(title, dialogText(what), (ActionListener) null);
    }

    public static Dialog warn(String title, String what, ActionListener al) {

        return warn(title, dialogText(what), al);
    }

    public static Dialog warn(String title, Node what, ActionListener al) {

        return warn(title, what, 320, 200, al);
    }

    /**
     * Shows a warning dialog box.
     * 
     * @param title
     *            Dialog title.
     * @param what
     *            Dialog content.
     * @param width
     *            Width of the dialog (in pixels).
     * @param height
     *            Height of the dialog (in pixels).
     * @param al
     *            Action listener.
     */
    public static Dialog warn(String title, Node what, int width, int height, ActionListener al) {
        return postDialog(StandardImages.WARNING, title, "Dismiss", null, what, width, height, al);
    }

    /**
     * Default size of 400 by 300 for the unsized helpers.
     */
    private static Dialog postDialog(Image icon, String title, String buttonLabel, String cancelLabel, Node what,
            ActionListener al) {

        return postDialog(icon, title, buttonLabel, cancelLabel, what, 400, 300, al);
    }

    /**
     * Puts the icon beside the content in an HBox and posts a modal dialog with no owner, scroll
     * policy or asynchronous action.
     */
    private static Dialog postDialog(Image icon, String title, String okLabel, String cancelLabel, Node what,
            int width, int height, ActionListener al) {

        HBox hp = new HBox();
        LayoutUtil.isWidth100(hp);
        hp.setSpacing(10.0);
        hp.setAlignment(Pos.TOP_CENTER);
        PictureFrame pf = new PictureFrame(StandardImages.create(icon));
        hp.getChildren().add(pf);
        hp.getChildren().add(what);
        InsetUtil.setMargin(hp, 5.0);
        // The box passed on is never MustBeValid itself, so the false flag disables OK for
        // MustBeValid content. OK then stays disabled until that content first reports a change,
        // even if it is already valid.
        final Dialog dd = postDialog(null, icon, title, okLabel, cancelLabel, true, !(what instanceof MustBeValid<?>),
                hp, null, width, height, null, null, al);
        if (what instanceof MustBeValid<?>) {
            enableWhileValid(dd, (MustBeValid<?>) what);
        }
        return dd;
    }

    /**
     * Returns the content alone when there is no icon; otherwise an HBox holding a copy of the
     * icon and the content, with a 4-pixel margin.
     */
    public static Node dialogContent(DialogProperties dp) {

        Node content;

        if (dp.icon() == null) {
            content = dp.content();
        } else {
            Image icon = dp.icon().copy();
            HBox hp = new HBox();
            hp.setSpacing(10.0);
            hp.setAlignment(Pos.TOP_CENTER);
            Node w = dp.content();
            // The box gets LayoutUtil.isWidth100 or isHeight100 applied only when that call
            // returns true for the content.
            if (LayoutUtil.isWidth100(w)) {
                LayoutUtil.isWidth100(hp);
            }
            if (LayoutUtil.isHeight100(w)) {
                LayoutUtil.isHeight100(hp);
            }
            hp.getChildren().add(StandardImages.node(icon));
            hp.getChildren().add(w);
            InsetUtil.setMargin(hp, 4.0);
            content = hp;
        }
        return content;
    }

    public static Image dialogIcon(DialogProperties dp) {

        if (dp.icon() == null) {
            return null;
        }
        return dp.icon().copy();
    }

    public static Dialog postDialog(DialogProperties dp) {

        return postDialog(dp, null);
    }

    /**
     * Builds content and icon from the properties and passes every other property through, with al
     * as the listener told of the outcome.
     */
    public static Dialog postDialog(DialogProperties dp, ActionListener al) {

        Node content = dialogContent(dp);
        Image icon = dialogIcon(dp);
        return postDialog(dp.owner(), icon, dp.title(), dp.buttonLabel(), dp.cancelLabel(), dp.modal(),
                dp.actionEnabled(), content, dp.validatedInterface(), dp.width(), dp.height(), dp.scrollPolicy(),
                dp.action(), al);
    }

    /**
     * These postDialog shorthands all pass modal true, enabled true and no asynchronous action.
     */
    public static Dialog postDialog(Image icon, String title, String buttonLabel, String cancelButton, Node content,
            int width, int height, ScrollPolicy sp, ActionListener al) {

        return postDialog(null, icon, title, buttonLabel, cancelButton, true, true, content, null, width, height, sp,
                null, al);
    }

    /**
     * ic.gui() supplies the content and ic drives OK's enabled state, so the enabled flag has no
     * effect here.
     */
    public static Dialog postDialog(Image icon, String title, String buttonLabel, String cancelButton,
            ValidatedInterfaceComponent ic, int width, int height, ScrollPolicy sp, ActionListener al) throws Throwable {

        return postDialog(null, icon, title, buttonLabel, cancelButton, true, true, ic.gui(), ic, width, height, sp,
                null, al);
    }

    public static Dialog postDialog(Window owner, Image icon, String title, String buttonLabel, String cancelButton,
            Node content, int width, int height, ScrollPolicy sp, ActionListener al) {

        return postDialog(owner, icon, title, buttonLabel, cancelButton, true, true, content, null, width, height, sp,
                null, al);
    }

    public static Dialog postDialog(Window owner, Image icon, String title, String buttonLabel, String cancelButton,
            ValidatedInterfaceComponent ic, int width, int height, ScrollPolicy sp, ActionListener al)
            throws Throwable {

        return postDialog(owner, icon, title, buttonLabel, cancelButton, true, true, ic.gui(), ic, width, height, sp,
                null, al);
    }

    /**
     * Creates, configures and shows a dialog. Its callback reports cancel as al.executed(false),
     * and OK as al.executed(true) or, when ba is given, as ba's result.
     */
    public static Dialog postDialog(Window owner, Image icon, final String title, final String buttonLabel,
            String cancelButton, boolean modal, boolean enabled, Node content, final ValidatedInterfaceComponent ic,
            int width, int height, ScrollPolicy sp, final AsynchronousAction ba, final ActionListener al) {

        final Dialog dd = new Dialog(owner, title, buttonLabel, cancelButton, content, width, height, modal, sp,
                new DialogCallback() {

                    @Override
                    public void cancel() throws Throwable {

                        if (al != null) {
                            al.executed(false);
                        }
                    }

                    @Override
                    public void ok(final DialogCloseAction ca) throws Throwable {

                        // Without ba: if al throws, the dialog stays open with its buttons
                        // re-enabled and the error is reported; otherwise it closes.
                        if (ba == null) {
                            if (al != null) {
                                try {
                                    al.executed(true);
                                } catch (Throwable t) {
                                    ca.executed(false);
                                    UnhandledException.report("Executing " + title, t);
                                    return;
                                }
                            }
                            ca.executed(true);
                        } else {
                            // With ba, the dialog waits for ba's listener. Example:
                            // succeeded=false re-enables the buttons and keeps the dialog open,
                            // while true closes it; al sees the same value first.
                            ba.execute(new ActionListener() {

                                @Override
                                public void executed(boolean succeeded) throws Throwable {

                                    if (al != null) {
                                        try {
                                            al.executed(succeeded);
                                        } catch (Throwable t) {
                                            ca.executed(false);
                                            UnhandledException.report("Executing " + title, t);
                                            return;
                                        }
                                    }
                                    ca.executed(succeeded);
                                }
                            });
                        }
                    }
                });
        // Priority for OK's initial state: ic first, then MustBeValid content, then the enabled
        // flag.
        if (ic == null) {
            // MustBeValid content gets no initial enable or disable, so OK stays disabled from the
            // constructor until the content's first state change.
            if (content != null && content instanceof MustBeValid<?>) {
                enableWhileValid(dd, (MustBeValid<?>) content);
            } else if (enabled) {
                dd.enableAction();
            } else {
                dd.disableAction();
            }
        } else {
            // With ic, OK reflects the current validity at once, then follows every change.
            Validity v = ic.valid();
            if (v.valid()) {
                dd.enableAction();
            } else {
                dd.disableAction();
            }
            enableWhileValid(dd, ic);
        }
        // Shown last, after the initial enabled state of OK is settled.
        dd.show();
        return dd;
    }

    /**
     * From the next change of state on, OK is enabled exactly while mbv is valid.
     */
    private static void enableWhileValid(final Dialog dd, final MustBeValid<?> mbv) {
        mbv.addChangeListener(new StateChangeListener() {

            @Override
            public void notifyOfChangeInState() {

                Validity v = mbv.valid();
                if (v.valid()) {
                    dd.enableAction();
                } else {
                    dd.disableAction();
                }
            }
        });
    }

    /**
     * Relabels OK; does nothing when the dialog was built without one.
     */
    @Override
    public void setActionText(String text) {

        if (_ok != null) {
            _ok.setText(text);
        }
    }

    /**
     * The listener receives this wrapper, not the underlying JavaFX dialog.
     */
    @Override
    public void addCloseListener(final DialogCloseListener cl) {

        // Every listener added is told, whether the dialog is closed by a button or by its frame.
        _d.addEventHandler(DialogEvent.DIALOG_CLOSE_REQUEST, new EventHandler<DialogEvent>() {

            @Override
            public void handle(DialogEvent event) {
                cl.closed(Dialog.this);
            }
        });

    }

    /**
     * Both enableAction and disableAction do nothing when there is no OK button; enableWhileValid
     * calls them on every validity change.
     */
    @Override
    public void enableAction() {

        if (_ok != null) {
            _ok.setDisable(false);
        }
    }

    @Override
    public void disableAction() {

        if (_ok != null) {
            _ok.setDisable(true);
        }
    }

    /**
     * Hides at once on the calling thread, unlike show.
     */
    @Override
    public void hide() {

        _d.hide();
    }

    /**
     * Deferred through ApplicationThread.execute, so callers off the JavaFX thread can show the
     * dialog.
     */
    @Override
    public void show() {
        ApplicationThread.execute(new Runnable() {

            @Override
            public void run() {
                _d.show();
            }
        });
    }

    /**
     * The stored title is also the one the cancel confirmation shows, so a later setTitle changes
     * that header too.
     */
    @Override
    public void setTitle(String title) {

        _title = title;
        if (_d != null) {
            _d.setTitle(_title);
        }
    }

    /**
     * Unlike destroy, closes without calling the callback's cancel.
     */
    @Override
    public void close() {
        if (_d != null) {
            _d.close();
        }
    }
}
