/*
 * Callback receiving a double-clicked row's data and the triggering event; may throw.
 */
package arc.gui.jfx.widget.list;

import javafx.event.Event;

public interface ListGridRowDoubleClickHandler<T> {

    public void doubleClicked(T row, Event e) throws Throwable;
}
