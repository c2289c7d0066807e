/*
 * Builds drag data for a given object from the triggering event.
 */
package arc.gui.jfx.dnd;

import javafx.event.Event;

public interface ObjectTransferableFactory<T> {

	Transferable transferable(Event event, T o);

}
