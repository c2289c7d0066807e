/*
 * Extends RGB with a double alpha. Its static helpers save a colour under a named element tagged
 * rgb or rgba and restore it from that element, so save and restore must use the same name.
 */
package arc.gui.jfx.colour;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RGBA extends RGB {

	public static final Colour TRANSPARENT = new RGBA(0, 0, 0, 0.0);

	private double _alpha;

	public RGBA(int r, int g, int b, double alpha) {
		super(r, g, b);
		_alpha = alpha;
	}

	public RGBA(XmlDoc.Element xe) throws Throwable {
		super(xe);
		// A missing alpha reads as 1.0, so components written without an a value still load as
		// opaque.
		_alpha = xe.doubleValue("a", 1.0);
	}

	@Override
	public double alpha() {
		return _alpha;
	}

	@Override
	public boolean equals(Colour c) {
		// Only another RGBA can match, and red, green, blue and alpha must all be equal.
		if (c instanceof RGBA) {
			if (!super.equals(c))
				return false;
			RGBA rgba = (RGBA) c;
			if (_alpha != rgba._alpha)
				return false;
			return super.equals(c);
		}
		return false;
	}
	
	@Override
	public RGBA withAlpha(double alpha) {
		return new RGBA(red(), green(), blue(), alpha);
	}

	@Override
	public RGBA withMultipliedAlpha(double alpha) {
		// Scales the existing alpha, so 0.5 times 0.4 gives 0.2.
		return new RGBA(red(), green(), blue(), alpha() * alpha);
	}

	@Override
	public String toHTML() {
		// Alpha is written as Java prints a double, so 0.5 appears as 0.5 and 1 appears as 1.0.
		return "rgba(" + clamp(red()) + "," + clamp(green()) + "," + clamp(blue()) + "," + alpha() + ")";
	}

	@Override
	public void save(XmlWriter w) throws Throwable {
		super.save(w);
		w.add("a", _alpha);
	}

	/**
	 * A null colour writes nothing, which matches restore returning null for a missing element.
	 * The element is pushed with its type attribute before the components and popped after them.
	 */
	public static void save(String name, Colour c, XmlWriter w) throws Throwable {
		if (c == null) {
			return;
		}
		String type = (c instanceof RGBA) ? "rgba" : "rgb";
		w.push(name, new String[] { "type", type });
		if (c instanceof RGBA) {
			((RGBA) c).save(w);
		} else {
			((RGB) c).save(w);
		}
		w.pop();
	}

	public static Colour restore(String name, XmlDoc.Element xe) throws Throwable {
		XmlDoc.Element ce = xe.element(name);
		if (ce == null) {
			return null;
		}
		// An element without a type attribute is read as rgba.
		String type = ce.stringValue("@type", "rgba");
		if (type.equals("rgba")) {
			return new RGBA(ce);
		}
		return new RGB(ce);
	}

	/**
	 * @see arc.gui.jfx.colour.RGB#lighter(double)
	 */
	@Override
	public Colour lighter(double by) {
		int dx = (int) (256.0 * by);
		// Alpha stays the same, and the components move by the truncated 256 times by, without
		// clamping.
		return new RGBA(red() + dx, green() + dx, blue() + dx, _alpha);
	}

	/**
	 * @see arc.gui.jfx.colour.RGB#darker(double)
	 */
	@Override
	public Colour darker(double by) {
		int dx = (int) (256.0 * by);
		return new RGBA(red() - dx, green() - dx, blue() - dx, _alpha);
	}
}
