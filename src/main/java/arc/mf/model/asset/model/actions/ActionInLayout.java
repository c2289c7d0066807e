/*
 * Common view of a layout action: its scope (list, entry or both), its label and instructions, and
 * the service it calls.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.model.service.ServiceRef;

public interface ActionInLayout {

    public enum Scope {
        LIST, ENTRY, BOTH
    }

    public Scope scope();

    public String instructions();

    public String label();

    public ServiceRef service();
}
