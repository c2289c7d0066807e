package arc.gui.object.register;

/**
 * Finds the GUI for an object.
 */
public interface ObjectGUIRegistry {

    /**
     * Null when no GUI is known for the object.
     */
    public ObjectGUI guiFor(Object o);
}
