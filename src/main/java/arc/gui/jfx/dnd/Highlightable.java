/*
 * Shows or clears a drop highlight, with a separate style for maybe-drops.
 */
package arc.gui.jfx.dnd;

public interface Highlightable {

	void addHighligh(boolean mayBe);

	void removeHighlight();

}
