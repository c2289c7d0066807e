package arc.gui.form;

/**
 * Registered with a FieldDefinition to follow it.
 */
public interface FieldDefinitionListener {

}
