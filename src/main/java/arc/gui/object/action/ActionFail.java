/*
 * Acts as a precondition that always fails: execute reports FAIL with the reason given at
 * construction, while evaluate returns the caller's EvaluatePrecondition, so the caller decides at
 * which stage of the interaction it applies.
 */
package arc.gui.object.action;

import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ActionPreconditionListener;
import arc.gui.object.action.precondition.ActionPreconditionOutcome;
import arc.gui.object.action.precondition.EvaluatePrecondition;

public class ActionFail implements ActionPrecondition {

    private EvaluatePrecondition _e;
    private String _reason;

    public ActionFail(EvaluatePrecondition evaluate, String reason) {
        _e = evaluate;
        _reason = reason;
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public EvaluatePrecondition evaluate() {
        return _e;
    }

    @Override
    public void execute(ActionPreconditionListener l) throws Throwable {
        // The reason is passed on exactly as given and may be null.
        l.executed(ActionPreconditionOutcome.FAIL, _reason);
    }

}
