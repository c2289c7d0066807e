/*
 * Maps an input size to a derived size, either fixed or scaled.
 */
package arc.gui.jfx.dimension;

public interface Dimension {
	
	double transform(double v);

}
