package arc.gui.object.register;

/**
 * Returned by ObjectGUI.createUpdateMonitor; cancel stops the monitoring.
 */
public interface ObjectUpdateHandle {

    public void cancel();
}
