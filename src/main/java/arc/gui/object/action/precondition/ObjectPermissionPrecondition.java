package arc.gui.object.action.precondition;

import arc.gui.object.action.AccessPreconditionResolveHandler;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.Permission;
import arc.mf.object.ObjectRef;

import java.util.List;

/**
 * A AccessControlledResource action condition that can be set on a given object reference and tests
 * whether or not an action can be performed based on the connected users existing capabilities per
 * the provided resources. <br>Generally, this is used by a menu item or action in order to
 * present whether or not the user can do something based on their capability.
 *
 * @param <T> The type resolved from the object reference to which the precondition will apply
 */
public class ObjectPermissionPrecondition<T extends AccessControlledResource> implements ActionPrecondition {

    private EvaluatePrecondition _e;
    private ObjectRef<T> _o;
    private String _description;
    private List<AccessControlledResource> _resources;
    private List<Permission> _permissions;

    /**
     * Defaults to being evaluated BEFORE_INTERACTION.
     */
    public ObjectPermissionPrecondition(ObjectRef<T> o, String description, List<AccessControlledResource> resources,
            List<Permission> permissions) {

        this(EvaluatePrecondition.BEFORE_INTERACTION, o, description, resources, permissions);
    }

    public ObjectPermissionPrecondition(EvaluatePrecondition evaluate, ObjectRef<T> o, String description,
            List<AccessControlledResource> resources, List<Permission> permissions) {
        _e = evaluate;
        _o = o;
        _description = description;
        _resources = resources;
        _permissions = permissions;
    }

    public String description() {
        return _description;
    }

    public EvaluatePrecondition evaluate() {

        return _e;
    }

    /**
     * The check is asynchronous. The object reference is resolved first, and the outcome is left
     * to AccessPreconditionResolveHandler, which receives the listener together with the resources
     * and permissions to test.
     */
    public void execute(ActionPreconditionListener listener) throws Throwable {

        _o.resolve(new AccessPreconditionResolveHandler(listener, _resources, _permissions));
    }
}
