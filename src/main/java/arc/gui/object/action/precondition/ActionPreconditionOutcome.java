package arc.gui.object.action.precondition;

/**
 * PASS and CONDITIONAL_PASS (passes with a warning) allow the action; FAIL does not.
 */
public enum ActionPreconditionOutcome {
    PASS, CONDITIONAL_PASS, FAIL
}
