/*
 * Callback told when an item is selected or deselected; either method may throw.
 */
package arc.gui.jfx.widget.event;

public interface SelectionHandler<T> {

    public void selected(T item) throws Throwable;

    public void deselected(T item) throws Throwable;

}
