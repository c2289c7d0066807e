package arc.gui.object.action.precondition;

/**
 * When a precondition is checked: before the user interacts (deciding whether the action is
 * offered) or during the interaction (in the action's dialog).
 */
public enum EvaluatePrecondition {
    BEFORE_INTERACTION, DURING_INTERACTION;

    public boolean beforeInteraction() {
        return this == BEFORE_INTERACTION;
    }

    public boolean duringInteraction() {
        return this == DURING_INTERACTION;
    }
}
