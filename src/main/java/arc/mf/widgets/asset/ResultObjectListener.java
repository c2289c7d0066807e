/*
 * Callbacks a result view sends to observers for clicks, selection and focus changes on an item,
 * reload progress and total counts.
 */
package arc.mf.widgets.asset;

public interface ResultObjectListener<T> {

    void clicked(T r) throws Throwable;

    void doubleClicked(T r) throws Throwable;

    void select(T r) throws Throwable;

    void deselect(T r) throws Throwable;

    void focusOn(T r) throws Throwable;

    void focusOff() throws Throwable;

    void reloading();

    void reloaded(long pos, long total);

    void counting();

    void total(long total, boolean complete);

}
