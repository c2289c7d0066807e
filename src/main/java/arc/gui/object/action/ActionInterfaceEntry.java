package arc.gui.object.action;

import arc.gui.image.Image;
import arc.gui.menu.ActionEntry;

/**
 * A menu entry for an ActionInterface, labelled with its action name. action() always gives the
 * ActionInterface, so its preconditions can be re-evaluated; a soft-disabled entry is shown
 * greyed out instead of running.
 */
public class ActionInterfaceEntry extends ActionEntry {

    private ActionInterface<?> _ai;

    public ActionInterfaceEntry(ActionInterface<?> ai) {
        this(null, ai);
    }

    public ActionInterfaceEntry(Image icon, ActionInterface<?> ai) {
        super(icon, ai.actionName(), ai.actionDescription(), ai, true);
        _ai = ai;
    }

    @Override
    public ActionInterface<?> action() {
        return _ai;
    }
}
