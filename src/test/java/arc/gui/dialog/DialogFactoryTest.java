package arc.gui.dialog;

import static org.junit.jupiter.api.Assertions.*;

import arc.gui.ValidatedInterfaceComponent;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;

import javafx.scene.Node;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DialogFactoryTest {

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

    /** Records the action button's state. */
    static class Recorder implements Dialog {
        Boolean enabled;

        public void enableAction() {
            enabled = true;
        }

        public void disableAction() {
            enabled = false;
        }

        public void setTitle(String t) {}
        public void setActionText(String t) {}
        public void setConfirmCancel(boolean c) {}
        public void executeAction() {}
        public void addCloseListener(DialogCloseListener l) {}
        public void show() {}
        public void hide() {}
        public void close() {}
    }

    /** Later tests in the same JVM show real dialogs. */
    @AfterEach
    void restoreTheDialogs() {
        DialogFactory.setImpl(new arc.gui.jfx.widget.dialog.DialogFactory());
    }

    @Test
    void actionButtonFollowsTheValidityOfEveryPartIncludingLaterOnes() throws Throwable {
        Recorder r = new Recorder();
        DialogFactory.setImpl((owner, title, ok, cancel, content, w, h, modal, dcb) -> r);
        Part a = new Part(), b = new Part();
        ValidatedInterfaceComponent vic = new ValidatedInterfaceComponent() {
            public Node gui() {
                return null;
            }
        };
        vic.addMustBeValid(a);
        a.set("name missing");
        assertSame(r, DialogFactory.create(null, "t", "OK", "Cancel", vic, 10, 10, true, null));
        assertFalse(r.enabled);
        assertEquals("name missing", vic.valid().reasonForIssue());
        a.set(null);
        assertTrue(r.enabled);
        vic.addMustBeValid(b); // added after the dialog listens
        b.set("bad size");
        assertFalse(r.enabled);
        assertTrue(vic.changed());
        b.set(null);
        assertTrue(r.enabled);

        Recorder plain = new Recorder();
        DialogFactory.setImpl((owner, title, ok, cancel, content, w, h, modal, dcb) -> plain);
        DialogFactory.create(null, "t", "Dismiss", null, () -> null, 10, 10, true, null);
        assertTrue(plain.enabled); // nothing to validate
    }
}
