/*
 * Something that says whether it has changed and tells added listeners of changes.
 */
package arc.mf.client.util;

public interface CanChange {

	boolean changed();

	void addChangeListener(StateChangeListener l);

	void removeChangeListener(StateChangeListener l);

}
