/*
 * Represents a metadata change: an action (create, update, destroy or rename) applied in a
 * namespace or document context to a named object, with an optional parameter string. Instances
 * are built from explicit values or parsed from an XML element whose action, action-context,
 * object and parameter values carry those fields. Each is…Event predicate pairs one action with
 * one context, and subscribers such as MetadataDocumentCache use these predicates to choose which
 * events to act on.
 */
package arc.mf.model.asset.document.events;

import arc.mf.event.Filter;
import arc.mf.event.SystemEvent;
import arc.xml.XmlDoc;

public class MetadataEvent extends SystemEvent {

    /**
     * Event type names; the document name is also the one MetadataDocumentCache uses to build its
     * subscription filters.
     */
    public static final String METADATA_NAMESPACE_EVENT_NAME = "metadata-namespace";
    public static final String METADATA_DOCUMENT_EVENT_NAME = "metadata-document";

    /**
     * Child element names read by the XML constructor.
     */
    public static final String ACTION_TOKEN = "action";
    public static final String ACTION_CONTEXT_TOKEN = "action-context";
    public static final String OBJECT_TOKEN = "object";
    public static final String PARAMETER_TOKEN = "parameter";

    public static enum Action {

	CREATE, UPDATE, DESTROY, RENAME
    }

    public static enum ActionContext {

	NAMESPACE, DOCUMENT
    }

    private Action _action;
    private ActionContext _actionContext;
    private String _parameter;

    public MetadataEvent(String type, Action action, ActionContext context,
	    String object, String parameter) {
	super(type, object);
	_action = action;
	_actionContext = context;
	_parameter = parameter;
    }

    public MetadataEvent(String type, XmlDoc.Element event) throws Throwable {

	super(type, event.value(OBJECT_TOKEN));
	// Values are upper-cased before valueOf, so an action of "update" maps to UPDATE; a value that
	// matches no constant makes valueOf throw IllegalArgumentException.
	_action = Action.valueOf(event.value(ACTION_TOKEN).toUpperCase());
	_actionContext = ActionContext.valueOf(event
		.value(ACTION_CONTEXT_TOKEN).toUpperCase());
	// The parameter is stored as read, with no case change or conversion.
	_parameter = event.value(PARAMETER_TOKEN);
    }

    @Override
    public boolean matches(Filter f) {
	if (!super.matches(f)) {
	    return false;
	}
	return true;
    }

    public Action action() {
	return _action;
    }

    public ActionContext actionContext() {
	return _actionContext;
    }

    public String parameter() {
	return _parameter;
    }

    /**
     * These checks call equals on the stored enum, so an event built with a null action or context
     * throws NullPointerException here.
     */
    public boolean isNamespaceContext() {
	return actionContext().equals(ActionContext.NAMESPACE);
    }

    public boolean isDocumentContext() {
	return actionContext().equals(ActionContext.DOCUMENT);
    }

    public boolean isCreateAction() {
	return action().equals(Action.CREATE);
    }

    public boolean isUpdateAction() {
	return action().equals(Action.UPDATE);
    }

    public boolean isDestroyAction() {
	return action().equals(Action.DESTROY);
    }

    public boolean isRenameAction() {
	return action().equals(Action.RENAME);
    }

    /**
     * Each combined predicate is true for exactly one action in one context; for example, an
     * UPDATE with DOCUMENT makes isDocumentUpdateEvent true and isNamespaceUpdateEvent false.
     */
    public boolean isNamespaceCreateEvent() {
	return isCreateAction() && isNamespaceContext();
    }

    public boolean isNamespaceUpdateEvent() {
	return isUpdateAction() && isNamespaceContext();
    }

    public boolean isNamespaceDestroyEvent() {
	return isDestroyAction() && isNamespaceContext();
    }

    public boolean isNamespaceRenameEvent() {
	return isRenameAction() && isNamespaceContext();
    }

    public boolean isDocumentCreateEvent() {
	return isCreateAction() && isDocumentContext();
    }

    public boolean isDocumentUpdateEvent() {
	return isUpdateAction() && isDocumentContext();
    }

    public boolean isDocumentDestoryEvent() {
	return isDestroyAction() && isDocumentContext();
    }

    public boolean isDocumentRenameEvent() {
	return isRenameAction() && isDocumentContext();
    }
}
