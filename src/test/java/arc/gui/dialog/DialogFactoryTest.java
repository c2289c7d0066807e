/*
 * Checks that a dialog made by DialogFactory enables its action button only while every
 * MustBeValid part of a ValidatedInterfaceComponent is valid, including a part added after the
 * dialog is shown. It also checks that a component with nothing to validate leaves the button
 * enabled. Part is a validity source the test can switch. actionOf shows the dialog and finds its
 * first button. JavaFX work goes through Fx.call and Fx.await.
 */
package arc.gui.dialog;

import static org.junit.jupiter.api.Assertions.*;

import arc.gui.InterfaceComponent;
import arc.gui.ValidatedInterfaceComponent;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.desktop.Fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

class DialogFactoryTest {

    /**
     * Valid exactly while problem is null. set notifies the listeners so the dialog reads the
     * validity again, and changed() is true while a problem is set.
     */
    static class Part implements MustBeValid<Object> {
        String problem;
        StateChangeListenerRegistry ls = new StateChangeListenerRegistry();

        void set(String p) {
            problem = p;
            ls.changed();
        }

        public Validity valid() {
            return problem == null ? IsValid.INSTANCE : new IsNotValid(problem);
        }

        public boolean changed() {
            return problem != null;
        }

        public void addChangeListener(StateChangeListener l) {
            ls.add(l);
        }

        public void removeChangeListener(StateChangeListener l) {
            ls.remove(l);
        }
    }

    /** Makes and shows the program's dialog around ic, whose gui is content; returns its action button. */
    static Button actionOf(InterfaceComponent ic, Node content) throws Throwable {
        Dialog d = Fx.call(() -> DialogFactory.create(null, "t", "OK", "Cancel", ic, 200, 100, false, null));
        d.show();
        // The content gets a scene only once the dialog shows. Its root is taken to be the
        // DialogPane, and the button of the first button type is returned.
        Fx.await(() -> content.getScene() != null);
        return Fx.call(() -> {
            DialogPane p = (DialogPane) content.getScene().getRoot();
            return (Button) p.lookupButton(p.getButtonTypes().get(0));
        });
    }

    @Test
    void actionButtonFollowsTheValidityOfEveryPartIncludingLaterOnes() throws Throwable {
        Part a = new Part(), b = new Part();
        Label content = Fx.call(() -> new Label("content"));
        ValidatedInterfaceComponent vic = new ValidatedInterfaceComponent() {
            public Node gui() {
                return content;
            }
        };
        vic.addMustBeValid(a);
        a.set("name missing");
        Button ok = actionOf(vic, content);
        // All four reads happen in one Fx.call, so each isDisabled is read on the FX thread right
        // after its change. b is invalid at the third read, which shows that the later part is
        // listened to.
        assertEquals(List.of(true, false, true, false), Fx.call(() -> {
            List<Boolean> disabled = new ArrayList<>();
            disabled.add(ok.isDisabled());
            a.set(null);
            disabled.add(ok.isDisabled());
            vic.addMustBeValid(b); // added after the dialog listens
            b.set("bad size");
            disabled.add(ok.isDisabled());
            b.set(null);
            disabled.add(ok.isDisabled());
            ok.getScene().getWindow().hide();
            return disabled;
        }));
        // After the window is hidden, the component itself reports b's reason, and changed() is
        // true because b has a problem set.
        b.set("bad size");
        assertEquals("bad size", vic.valid().reasonForIssue());
        assertTrue(vic.changed());

        Label plain = Fx.call(() -> new Label("plain"));
        // A lambda serves as the InterfaceComponent, supplying only gui(), so no validity is
        // involved.
        Button dismiss = actionOf(() -> plain, plain);
        assertFalse(dismiss.isDisabled()); // nothing to validate
        Fx.call(() -> {
            dismiss.getScene().getWindow().hide();
            return null;
        });
    }
}
