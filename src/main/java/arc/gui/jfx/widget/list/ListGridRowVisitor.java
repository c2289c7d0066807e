package arc.gui.jfx.widget.list;

/**
 * Returning false keeps the visit going on to further rows.
 */
public interface ListGridRowVisitor<T> {

    /**
     * Process the entry "o" object associated with row "row".
     *
     * If "o" is null, it is a lead for a subnode perhaps.
     *
     * @return Returns true if the visit should terminate.
     */
    public boolean visit(int row, T o);
}
