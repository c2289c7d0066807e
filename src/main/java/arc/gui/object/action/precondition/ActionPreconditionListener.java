package arc.gui.object.action.precondition;

/**
 * Represents a listener that waits for notification once a pre-condition has been executed. The developer should
 * ensure that this is called in all cases, even if there is a problem with the pre-check
 *
 */
public interface ActionPreconditionListener {

    /**
     * A pre-condition has been executed with the specified outcome. Note, this should also be called in
     * exceptional condition where one of the checks has failed.
     *
     * @param outcome The result of the pre-condition
     * @param message A message to present to user
     * @throws Throwable Any checked exceptional condition
     */
    void executed(ActionPreconditionOutcome outcome, String message) throws Throwable;
}
