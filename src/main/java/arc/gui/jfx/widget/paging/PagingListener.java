/*
 * Receives the item offset that a PagingControl user navigated to.
 */
package arc.gui.jfx.widget.paging;

public interface PagingListener {
    void gotoOffset(long newOffset) throws Throwable;
}
