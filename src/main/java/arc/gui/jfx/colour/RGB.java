/*
 * Holds an opaque colour as three integer components and implements Colour on them, with named
 * constants, HTML parsing and XML save and load. Changing the alpha returns the RGBA subclass,
 * while toRGB returns the object itself. Components are stored as given without range checks, so
 * lighter and darker can push them past 0 to 255. Only toHTML clamps them, when writing.
 */
package arc.gui.jfx.colour;

import arc.strings.StringTokenizer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

public class RGB implements Colour {

	public static final RGB BLACK = new RGB(0, 0, 0);

	public static final RGB WHITE = new RGB(255, 255, 255);

	public static final RGB WHITESMOKE = new RGB(245, 245, 245);

	public static final RGB RED = new RGB(255, 0, 0);

	public static final RGB GREEN = new RGB(0, 128, 0);

	public static final RGB BLUE = new RGB(0, 0, 255);

	public static final RGB ORANGE = new RGB(255, 165, 0);

	public static final RGB GREY = new RGB(128, 128, 128);

	public static final RGB SILVER = new RGB(192, 192, 192);

	public static final RGB YELLOW = new RGB(255, 255, 0);

	public static final RGB LIME = new RGB(0, 255, 0);
	
	public static final RGB PURPLE = new RGB(142, 53, 239);
	
	public static final RGB GOLD = new RGB(212,160, 23);

	public static final RGB MEDIUM_PURPLE = new RGB(147, 112, 219);

	public static final RGB CORNFLOWER_BLUE = new RGB(100, 149, 237);

	public static final RGB LIGHT_STEEL_BLUE = new RGB(176, 196, 222);

	public static final RGB GREY_EEE = new RGB(238, 238, 238);

	public static final RGB GREY_DDD = new RGB(221, 221, 221);

	public static final RGB GREY_CCC = new RGB(204, 204, 204);

	public static final RGB GREY_BBB = new RGB(187, 187, 187);

	public static final RGB GREY_AAA = new RGB(170, 170, 170);

	public static final RGB GREY_999 = new RGB(153, 153, 153);

	public static final RGB GREY_888 = new RGB(136, 136, 136);

	public static final RGB GREY_777 = new RGB(119, 119, 119);

	public static final RGB GREY_666 = new RGB(102, 102, 102);

	public static final RGB GREY_555 = new RGB(85, 85, 85);

	public static final RGB GREY_444 = new RGB(68, 68, 68);

	public static final RGB GREY_333 = new RGB(51, 51, 51);

	public static final RGB GREY_222 = new RGB(34, 34, 34);

	public static final RGB GREY_111 = new RGB(17, 17, 17);

	public static final RGB HONEYDEW = new RGB(240, 255, 240);

	public static final RGB LAVENDER = new RGB(230, 230, 250);

	public static final RGB MISTY_ROSE = new RGB(255, 228, 225);

	public static final RGB PAPAYA_WHIP = new RGB(255, 239, 213);

	public static final RGB THISTLE = new RGB(216, 191, 216);
	
	/**
	 * Its components are -1, outside the 0 to 255 range of the other constants, and toHTML clamps
	 * them to rgb(0,0,0).
	 */
	public static final RGB TRANSPARENT = new RGB(-1, -1, -1);

	private int _r, _g, _b;

	public RGB(int r, int g, int b) {
		_r = r;
		_g = g;
		_b = b;
	}

	/**
	 * Reads the r, g and b child values in the layout that save writes.
	 */
	public RGB(XmlDoc.Element xe) throws Throwable {
		_r = xe.intValue("r");
		_g = xe.intValue("g");
		_b = xe.intValue("b");
	}

	public int red() {
		return _r;
	}

	public int green() {
		return _g;
	}

	public int blue() {
		return _b;
	}

	@Override
	public RGBA withAlpha(double alpha) {
		// The result keeps these components and takes the given alpha.
		return new RGBA(red(), green(), blue(), alpha);
	}

	@Override
	public RGBA withMultipliedAlpha(double alpha) {
		// An RGB's alpha is 1.0, so multiplying by the new alpha equals setting it.
		return withAlpha(alpha);
	}

	/**
	 * Overloads rather than overrides equals(Object), so it is chosen only when the argument's
	 * static type is Colour. An RGBA argument matches on its red, green and blue alone.
	 */
	public boolean equals(Colour c) {
		if (c instanceof RGB) {
			RGB rgb = (RGB) c;
			if (_r != rgb._r)
				return false;
			if (_g != rgb._g)
				return false;
			if (_b != rgb._b)
				return false;
			return true;
		}
		return false;
	}

	/**
	 * Handles the same formats as NiceColours.parseHTML, but an rgba( string returns an RGBA,
	 * which callers can detect with instanceof. Unrecognised hex lengths give null.
	 */
	public static RGB parseHTML(String html) {
		if (html.startsWith("rgb(")) {
			html = html.substring(4);
			int idx = html.lastIndexOf(')');
			if (idx != -1) {
				html = html.substring(0, idx);
			}
			StringTokenizer st = new StringTokenizer(html, ",");
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());

			return new RGB(r, g, b);
		}
		if (html.startsWith("rgba(")) {
			html = html.substring(5);
			int idx = html.lastIndexOf(')');
			if (idx != -1) {
				html = html.substring(0, idx);
			}
			StringTokenizer st = new StringTokenizer(html, ",");
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			double a = Double.parseDouble(st.nextToken());

			return new RGBA(r, g, b, a);
		}
		if (html.startsWith("#")) {
			return parseRGBDigits(html.substring(1));
		}
		return parseRGBDigits(html);
	}

	private static RGB parseRGBDigits(String html) {
		if (html.length() == 3) {
			// Shorthand digits are doubled, so abc gives aa, bb and cc, that is 170, 187 and 204.
			int r = hexToInt(html.substring(0, 1) + html.charAt(0));
			int g = hexToInt(html.substring(1, 2) + html.charAt(1));
			int b = hexToInt(html.substring(2, 3) + html.charAt(2));
			return new RGB(r, g, b);
		}
		if (html.length() == 6) {
			int r = hexToInt(html.substring(0, 2));
			int g = hexToInt(html.substring(2, 4));
			int b = hexToInt(html.substring(4, 6));
			return new RGB(r, g, b);
		}
		return null;
	}

	private static int hexToInt(String hex) {
		return Integer.parseInt(hex, 16);
	}

	/**
	 * @see arc.gui.jfx.colour.Colour#toHTML()
	 */
	@Override
	public String toHTML() {
		// Clamping happens only on output, so stored values 300, -5 and 10 print as rgb(255,0,10).
		return "rgb(" + clamp(red()) + "," + clamp(green()) + "," + clamp(blue()) + ")";
	}

	/**
	 * @see arc.gui.jfx.colour.Colour#toRGB()
	 */
	@Override
	public RGB toRGB() {
		return this;
	}

	/**
	 * @see arc.gui.jfx.colour.Colour#save(arc.xml.XmlWriter)
	 */
	@Override
	public void save(XmlWriter w) throws Throwable {
		// Writes bare r, g and b values with no wrapper element. RGBA.save adds the element and
		// its type attribute around them.
		w.add("r", _r);
		w.add("g", _g);
		w.add("b", _b);
	}

	/**
	 * @see arc.gui.jfx.colour.Colour#alpha()
	 */
	@Override
	public double alpha() {
		// Opaque by definition; RGBA overrides this.
		return 1.0;
	}

	/**
	 * Limits a component to 0 to 255 for HTML output. It is protected so RGBA.toHTML can use it.
	 */
	protected int clamp(int c) {
		if (c < 0)
			return 0;
		if (c > 255)
			return 255;
		return c;
	}

	/**
	 * @see arc.gui.jfx.colour.Colour#lighter(double)
	 */
	@Override
	public Colour lighter(double by) {
		// The fraction is scaled by 256 and truncated. With by 0.1, dx is 25, so 240 becomes 265
		// and stays unclamped.
		int dx = (int) (256.0 * by);
		return new RGB(_r + dx, _g + dx, _b + dx);
	}

	/**
	 * @see arc.gui.jfx.colour.Colour#darker(double)
	 */
	@Override
	public Colour darker(double by) {
		// Uses the same step as lighter but subtracts it. With by 0.25, dx is 64, so 50 becomes
		// -14.
		int dx = (int) (256.0 * by);
		return new RGB(_r - dx, _g - dx, _b - dx);
	}

	/**
	 * @see arc.gui.jfx.colour.Colour#paint()
	 */
	@Override
	public Paint paint() {
		// Divides each component by 255 to get the 0 to 1 range that JavaFX Color uses, at full
		// opacity.
		return new Color(_r / 255.0, _g / 255.0, _b / 255.0, 1);
	}
}
