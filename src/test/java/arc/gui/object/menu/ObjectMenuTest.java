/*
 * Tests how ObjectMenu.preShow judges each action's preconditions. BEFORE_INTERACTION ones run
 * while the menu is being prepared and DURING_INTERACTION ones are skipped. Failing ones
 * soft-disable the entry, with their messages joined by " AND ". Setting the object makes the next
 * preShow run them again. The static counter runs counts every precondition executed, so the test
 * can see which ones ran and that a second preShow on an unchanged menu does nothing.
 */
package arc.gui.object.menu;

import static org.junit.jupiter.api.Assertions.*;

import arc.gui.InterfaceCreateHandler;
import arc.gui.action.CreateActionInterface;
import arc.gui.object.action.ActionInterfaceEntry;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ActionPreconditionListener;
import arc.gui.object.action.precondition.ActionPreconditionOutcome;
import arc.gui.object.action.precondition.EvaluatePrecondition;
import arc.mf.client.util.Mutable;
import arc.mf.object.ObjectRef;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectMenuTest {

    /**
     * Static, so the tests share it; the first test resets it to 0 before counting.
     */
    static int runs;

    /**
     * Reports oc at once, inside execute; msg serves as both the outcome's message and the
     * description.
     */
    static ActionPrecondition pc(EvaluatePrecondition when, ActionPreconditionOutcome oc, String msg) {
        return new ActionPrecondition() {
            public void execute(ActionPreconditionListener l) throws Throwable {
                runs++;
                l.executed(oc, msg);
            }

            public String description() {
                return msg;
            }

            public EvaluatePrecondition evaluate() {
                return when;
            }
        };
    }

    static CreateActionInterface<Object> action(ActionPrecondition... ps) {
        // An action labelled "Make" guarded by the given preconditions, whose createInterface
        // builds nothing.
        return new CreateActionInterface<Object>("Thing", Arrays.asList(ps), null, 100, 100) {
            public String actionName() {
                return "Make";
            }

            public void createInterface(InterfaceCreateHandler ch) {
            }
        };
    }

    @Test
    void failuresSoftDisableWithJoinedReasonsAndAreReEvaluatedWhenTheObjectChanges() throws Throwable {
        Mutable<ObjectRef<Object>> o = new Mutable<ObjectRef<Object>>(null);
        ObjectMenu<Object> m = new ObjectMenu<Object>("menu", o);
        // First action: one pass, two before-interaction failures with one during-interaction
        // failure between them.
        m.add(action(pc(EvaluatePrecondition.BEFORE_INTERACTION, ActionPreconditionOutcome.PASS, "ok"),
                pc(EvaluatePrecondition.BEFORE_INTERACTION, ActionPreconditionOutcome.FAIL, "no permission"),
                pc(EvaluatePrecondition.DURING_INTERACTION, ActionPreconditionOutcome.FAIL, "not now"),
                pc(EvaluatePrecondition.BEFORE_INTERACTION, ActionPreconditionOutcome.FAIL, "locked")));
        // Second action: a single conditional pass, which must leave it enabled.
        m.add(action(pc(EvaluatePrecondition.BEFORE_INTERACTION, ActionPreconditionOutcome.CONDITIONAL_PASS, "w")));
        runs = 0;
        m.preShow();
        List<?> es = m.entries();
        ActionInterfaceEntry bad = (ActionInterfaceEntry) es.get(0), good = (ActionInterfaceEntry) es.get(1);
        assertEquals("Make", bad.label());
        assertTrue(bad.softDisabled());
        // Only the before-interaction failures appear, in their order; "not now" is left out.
        assertEquals("no permission AND locked", bad.disabledReason());
        assertFalse(good.softDisabled());
        assertTrue(good.enabled());
        // 3 before-interaction preconditions on the first action plus 1 on the second gives 4.
        assertEquals(4, runs); // the during-interaction one is left to the dialog

        m.preShow(); // not dirty: nothing runs again
        assertEquals(4, runs);
        // Setting the object, even to the same null, makes the next preShow run all 4 again: 4 + 4
        // = 8.
        o.set(null);
        m.preShow(); // the entry still gives its ActionInterface, and the old reason is not chained on
        assertEquals(8, runs);
        assertEquals("no permission AND locked", bad.disabledReason());
    }

    @Test
    void anActionWithOnlyDuringInteractionPreconditionsStaysEnabled() throws Throwable {
        // Its only precondition is during-interaction, so nothing runs before the menu is shown
        // and nothing can disable the entry.
        ObjectMenu<Object> m = new ObjectMenu<Object>("menu", new Mutable<ObjectRef<Object>>(null));
        m.add(action(pc(EvaluatePrecondition.DURING_INTERACTION, ActionPreconditionOutcome.FAIL, "not now")));
        m.preShow();
        ActionInterfaceEntry e = (ActionInterfaceEntry) m.entries().get(0);
        assertTrue(e.enabled());
        assertFalse(e.softDisabled());
    }
}
