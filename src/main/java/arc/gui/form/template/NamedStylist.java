/*
 * Resolves a style name to its Style for callers.
 */
package arc.gui.form.template;

import arc.gui.style.Style;

public interface NamedStylist {
	public Style style(String name);
}
