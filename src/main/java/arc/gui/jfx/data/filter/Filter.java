/*
 * Predicate that data sources use to keep or drop each entry.
 */
package arc.gui.jfx.data.filter;

public interface Filter {

	boolean matches(Object o);

}
