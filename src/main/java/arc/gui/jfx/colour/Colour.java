/*
 * Common contract for colours with red, green, blue and alpha that can be adjusted and converted
 * to HTML, XML or JavaFX paint.
 */
package arc.gui.jfx.colour;

import arc.xml.XmlWriter;

import javafx.scene.paint.Paint;

public interface Colour {

	public RGB toRGB();
	
	public double alpha();
	
	public Colour withAlpha(double alpha);
	
	public Colour withMultipliedAlpha(double alpha);
	
	public Colour lighter(double by);
	
	public Colour darker(double by);
	
	public String toHTML();
	
	public void save(XmlWriter w) throws Throwable;

	public Paint paint();
}
