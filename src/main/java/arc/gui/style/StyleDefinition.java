/*
 * Callback that fills in a new style; StyleRef calls it right after creating one.
 */
package arc.gui.style;

public interface StyleDefinition
{
    public void define(Style style);
}
