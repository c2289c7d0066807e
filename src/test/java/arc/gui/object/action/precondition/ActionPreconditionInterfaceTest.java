/*
 * Checks that ActionPreconditionInterface runs its preconditions one after another, starting each
 * only when the previous one reports. It writes each step to a StatusArea, and it becomes valid
 * and notifies change listeners only when all of them pass. Pending keeps the listener instead of
 * answering, so the test decides when and how each precondition finishes. The recording area turns
 * each setStatus into a "STATUS:message" string and each clear into "clear".
 */
package arc.gui.object.action.precondition;

import static org.junit.jupiter.api.Assertions.*;

import arc.gui.message.Status;
import arc.gui.message.StatusArea;
import arc.mf.client.util.StateChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;

import org.junit.jupiter.api.Test;

class ActionPreconditionInterfaceTest {

    /** A precondition whose outcome the test gives later. */
    static class Pending implements ActionPrecondition {
        String name;
        ActionPreconditionListener l;

        Pending(String name) {
            this.name = name;
        }

        public void execute(ActionPreconditionListener l) {
            // Keeps the listener without reporting an outcome; a non-null l shows that the
            // interface started this precondition.
            this.l = l;
        }

        public String description() {
            return name;
        }

        public EvaluatePrecondition evaluate() {
            return EvaluatePrecondition.DURING_INTERACTION;
        }
    }

    /**
     * JUnit makes a new test instance for each method, so each test starts with an empty list.
     */
    List<String> statuses = new ArrayList<String>();
    StatusArea area = new StatusArea() {
        public void setStatus(Status s, String m) {
            statuses.add(s + ":" + m);
        }

        public void clear() {
            statuses.add("clear");
        }

        public Node gui() {
            return null;
        }
    };

    @Test
    void runsOneAfterAnotherAndBecomesValidOnlyWhenAllPass() throws Throwable {
        Pending a = new Pending("a"), b = new Pending("b");
        ActionPreconditionInterface api = new ActionPreconditionInterface(area, Arrays.asList(a, b));
        int[] told = { 0 };
        api.addChangeListener(new StateChangeListener() {
            public void notifyOfChangeInState() {
                told[0]++;
            }
        });
        api.execute();
        assertNotNull(a.l);
        // b has not started, because the preconditions run strictly in order.
        assertNull(b.l); // b waits for a's outcome
        assertFalse(api.valid().valid());
        // CONDITIONAL_PASS counts as passing: b starts, and "careful" is recorded as a WARNING.
        a.l.executed(ActionPreconditionOutcome.CONDITIONAL_PASS, "careful");
        assertNotNull(b.l);
        // The reason names the precondition still pending through its description.
        assertEquals("Precondition not satisfied: b", api.valid().reasonForIssue());
        // Listeners are not told anything until the whole chain has finished.
        assertEquals(0, told[0]);
        b.l.executed(ActionPreconditionOutcome.PASS, null);
        assertTrue(api.valid().valid());
        assertTrue(api.changed());
        assertEquals(1, told[0]);
        // The trace has BUSY with the description at each start, WARNING for the conditional
        // message, and clear after the final PASS, whose null message adds no status.
        assertEquals(Arrays.asList("BUSY:a", "WARNING:careful", "BUSY:b", "clear"), statuses);
    }

    @Test
    void failStopsTheChain() throws Throwable {
        Pending a = new Pending("a"), b = new Pending("b");
        ActionPreconditionInterface api = new ActionPreconditionInterface(area, Arrays.asList(a, b));
        api.execute();
        // A FAIL ends the chain: b never starts, the interface stays invalid and unchanged, and
        // the last status is ERROR with the message.
        a.l.executed(ActionPreconditionOutcome.FAIL, "denied");
        assertNull(b.l);
        assertFalse(api.valid().valid());
        assertFalse(api.changed());
        assertEquals("ERROR:denied", statuses.get(statuses.size() - 1));
    }
}
