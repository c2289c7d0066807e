/*
 * Builds drag data from the event that starts a drag.
 */
package arc.gui.jfx.dnd;

import javafx.event.Event;

public interface TransferableFactory {

	Transferable transferable(Event event);

}
