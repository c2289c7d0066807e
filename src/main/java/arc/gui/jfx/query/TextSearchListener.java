/*
 * Callback pair through which TextSearch reports a submitted search or a cleared text.
 */
package arc.gui.jfx.query;

public interface TextSearchListener {
    public void search(TextSearch ts) throws Throwable;

    public void clear() throws Throwable;
}
