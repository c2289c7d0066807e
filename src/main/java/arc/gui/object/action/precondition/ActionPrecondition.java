package arc.gui.object.action.precondition;

/**
 * An action, action menu label, action interface etc may have a number of conditions that must be met in
 * order for the action to be executed. Once a user has made a request to operate an action, its a typically
 * a good idea to validate that the action can be executed (since the action could internally perform the
 * same operation (e.g. checking permissions) and presenting a message). These are represented by a
 * sequence of ActionPrecondition.
 *
 */
public interface ActionPrecondition {

    /**
     * The method to execute this precondition. Generally, this involves invoking some non-blocking
     * asynchronous calls (to anything other than a cached resource - e.g. a call in the arc mf
     * service library), then returning.
     *
     * @param listener Once complete, the outcome of the pre-condition is returned via this call.
     * @throws Throwable Any checked exception.
     */
    void execute(ActionPreconditionListener listener) throws Throwable;

    /**
     * This is a user friendly description to present should the pre-condition prove insufficient
     *
     * @return A description of why the action did not work
     */
    String description();

    /**
     * Tell the caller when to evaluate the precondition
     *
     * @return When to evaluate the precondition
     */
    EvaluatePrecondition evaluate();
}
