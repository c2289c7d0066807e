/*
 * Supplies JavaFX Color constants with the same components as the RGB constants, and parses
 * HTML-style colour strings into Color. parseHTML chooses a format by prefix and strips the
 * functional wrapper or the leading hash. It then passes the hex digits to parseRGBDigits, which
 * expands three-digit shorthand before converting each pair with hexToInt.
 */
package arc.gui.jfx.colour;

import arc.strings.StringTokenizer;

import javafx.scene.paint.Color;

public class NiceColours {

	public static final Color BLACK = Color.rgb(0, 0, 0);

	public static final Color WHITE = Color.rgb(255, 255, 255);

	public static final Color WHITESMOKE = Color.rgb(245, 245, 245);

	public static final Color RED = Color.rgb(255, 0, 0);

	public static final Color GREEN = Color.rgb(0, 128, 0);

	public static final Color BLUE = Color.rgb(0, 0, 255);

	public static final Color ORANGE = Color.rgb(255, 165, 0);

	public static final Color GREY = Color.rgb(128, 128, 128);

	public static final Color SILVER = Color.rgb(192, 192, 192);

	public static final Color YELLOW = Color.rgb(255, 255, 0);

	public static final Color LIME = Color.rgb(0, 255, 0);

	public static final Color PURPLE = Color.rgb(142, 53, 239);

	public static final Color GOLD = Color.rgb(212, 160, 23);

	public static final Color MEDIUM_PURPLE = Color.rgb(147, 112, 219);

	public static final Color CORNFLOWER_BLUE = Color.rgb(100, 149, 237);

	public static final Color LIGHT_STEEL_BLUE = Color.rgb(176, 196, 222);

	public static final Color GREY_EEE = Color.rgb(238, 238, 238);

	public static final Color GREY_DDD = Color.rgb(221, 221, 221);

	public static final Color GREY_CCC = Color.rgb(204, 204, 204);

	public static final Color GREY_BBB = Color.rgb(187, 187, 187);

	public static final Color GREY_AAA = Color.rgb(170, 170, 170);

	public static final Color GREY_999 = Color.rgb(153, 153, 153);

	public static final Color GREY_888 = Color.rgb(136, 136, 136);

	public static final Color GREY_777 = Color.rgb(119, 119, 119);

	public static final Color GREY_666 = Color.rgb(102, 102, 102);

	public static final Color GREY_555 = Color.rgb(85, 85, 85);

	public static final Color GREY_444 = Color.rgb(68, 68, 68);

	public static final Color GREY_333 = Color.rgb(51, 51, 51);

	public static final Color GREY_222 = Color.rgb(34, 34, 34);

	public static final Color GREY_111 = Color.rgb(17, 17, 17);

	public static final Color HONEYDEW = Color.rgb(240, 255, 240);

	public static final Color LAVENDER = Color.rgb(230, 230, 250);

	public static final Color MISTY_ROSE = Color.rgb(255, 228, 225);

	public static final Color PAPAYA_WHIP = Color.rgb(255, 239, 213);

	public static final Color THISTLE = Color.rgb(216, 191, 216);
	
	public static final Color ARC_ORANGE = Color.rgb(241, 93, 34);

	/**
	 * Accepts rgb(r,g,b), rgba(r,g,b,a), #rrggbb, #rgb and the same hex forms without the hash. An
	 * unrecognised hex length gives null, while a malformed number throws NumberFormatException
	 * from the parse calls.
	 */
	public static Color parseHTML(String html) {
		// The rgb( test cannot match an rgba( string, because its fourth character is 'a' rather
		// than '(', so the two branches never overlap.
		if (html.startsWith("rgb(")) {
			html = html.substring(4);
			// Everything from the last ')' onward is dropped. Without a ')', the whole remainder
			// is parsed.
			int idx = html.lastIndexOf(')');
			if (idx != -1) {
				html = html.substring(0, idx);
			}
			StringTokenizer st = new StringTokenizer(html, ",");
			// Each nextToken call takes the next comma-separated field. Color.rgb rejects
			// components outside 0 to 255.
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			return Color.rgb(r, g, b);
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
			// Alpha is an opacity between 0.0 and 1.0, passed to Color.rgb as its fourth argument.
			double a = Double.parseDouble(st.nextToken());

			return Color.rgb(r, g, b, a);
		}
		if (html.startsWith("#")) {
			return parseRGBDigits(html.substring(1));
		}
		return parseRGBDigits(html);
	}

	private static Color parseRGBDigits(String html) {
		// Three digits are shorthand and each one is doubled, so f0c becomes ff, 00 and cc, giving
		// 255, 0 and 204.
		if (html.length() == 3) {
			int r = hexToInt(html.substring(0, 1) + html.charAt(0));
			int g = hexToInt(html.substring(1, 2) + html.charAt(1));
			int b = hexToInt(html.substring(2, 3) + html.charAt(2));
			return Color.rgb(r, g, b);
		}
		// Six digits split into three pairs, so 1e90ff gives 30, 144 and 255.
		if (html.length() == 6) {
			int r = hexToInt(html.substring(0, 2));
			int g = hexToInt(html.substring(2, 4));
			int b = hexToInt(html.substring(4, 6));
			return Color.rgb(r, g, b);
		}
		// Any other length, including four or eight digits, yields null rather than an exception.
		return null;
	}

	private static int hexToInt(String hex) {
		// Radix 16 accepts both upper-case and lower-case digits.
		return Integer.parseInt(hex, 16);
	}

}
