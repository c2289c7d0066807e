/*
 * Builds a dialog through the JavaFX implementation, then ties its action button to the component.
 * A ValidatedInterfaceComponent gets an initiator that runs the dialog's action through
 * ApplicationThread. A MustBeValid component's validity keeps enabling or disabling the button,
 * and any other component gets the button enabled once.
 */
package arc.gui.dialog;

import arc.gui.InterfaceComponent;
import arc.gui.ValidatedInterfaceComponent;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;

import javafx.stage.Window;

/**
 * Makes dialogs through the toolkit's DialogFactoryImpl (JavaFX). The
 * action button follows the component's validity when it has one, and is enabled otherwise. A
 * validated component can also press the action button itself (initiateAction).
 */
public class DialogFactory {

    private static final DialogFactoryImpl _impl = new arc.gui.jfx.widget.dialog.DialogFactory();

    public static Dialog create(Window owner, String title, String okButton, String cancelButton,
            InterfaceComponent ic, int width, int height, boolean modal, DialogCallback dcb) throws Throwable {
        // The toolkit is given the component's GUI node, not the component itself.
        final Dialog d = _impl.create(owner, title, okButton, cancelButton, ic.gui(), width, height, modal, dcb);
        if (ic instanceof ValidatedInterfaceComponent) {
            ((ValidatedInterfaceComponent) ic).setActionInitiator(
                    () -> ApplicationThread.executeWithError("Initiate action: " + title, d::executeAction));
        }
        if (ic instanceof MustBeValid) {
            final MustBeValid mbv = (MustBeValid) ic;
            StateChangeListener l = new StateChangeListener() {
                @Override
                public void notifyOfChangeInState() {
                    if (mbv.valid().valid()) {
                        d.enableAction();
                    } else {
                        d.disableAction();
                    }
                }
            };
            // Run once now so the button matches the current validity; without it the button would
            // keep its initial state until the first change is reported.
            l.notifyOfChangeInState();
            mbv.addChangeListener(l);
        } else {
            d.enableAction();
        }
        return d;
    }
}
