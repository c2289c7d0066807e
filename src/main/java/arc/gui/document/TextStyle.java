/*
 * Holds optional text and layout settings and applies them to JavaFX nodes. Unset fields are
 * marked by null, or by -1 for sizes. The render methods resolve each unset field by walking the
 * _baseStyle chain. applyTo pushes the resolved values onto a node through the utility classes.
 * Because the margin and padding steps may return a different node, callers must use the node it
 * returns.
 */
package arc.gui.document;

import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.gui.jfx.widget.util.TextUtil;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Border;
import javafx.scene.paint.Paint;

public class TextStyle {
	// Support
	public enum Style {
		/**
		 * NONE falls into the default branch and changes nothing.
		 */
		NONE, UNDERLINE, BOLD, ITALIC;

		public void applyTo(Object target) {
			switch (this) {
			case UNDERLINE:
				TextUtil.setUnderline(target);
				break;
			case BOLD:
				TextUtil.setBold(target);
				break;
			case ITALIC:
				TextUtil.setItalic(target);
				break;
			default:
				break;
			}
		}
	};

	// Fields
	private TextStyle _baseStyle;
	private String _fontFamily;
	/**
	 * -1 means unset, which lets renderFontSize fall back to the base.
	 */
	private int _fontSize;

	/**
	 * Null means unset and inherited; a non-null list, even an empty one, is used as is.
	 */
	private List<Style> _styles;
	
	private Insets _margins;
	private Insets _padding;
	private Paint _colour;
	private Paint _backgroundColour;
	private Border _border;
	/**
	 * -1 means unset; unlike the other fields, this one never falls back to the base style.
	 */
	private int _minWidth;

	

	public TextStyle() {
		// No base and nothing set, so every render method returns null or -1.
		this(null, -1);
	}

	public TextStyle(String fontFamily, int fontSize) {
		_baseStyle = null;
		_fontFamily = fontFamily;
		_fontSize = fontSize;
		_styles = null;
		_margins = null;
		_padding = null;
		_border = null;
		_colour = null;
		_backgroundColour = null;
		_minWidth = -1;
	}

	public TextStyle(TextStyle baseStyle) {
		// Only the base is set, so each render method defers to it until a field is set here.
		this(null, -1);
		
		_baseStyle = baseStyle;
	}
		
	public TextStyle baseStyle() {
		return _baseStyle;
	}

	public String fontFamily() {
		return _fontFamily;
	}

	/**
	 * Returns the font family, falling back to the base style when unset.
	 */
	public String renderFontFamily() {
		if (_fontFamily == null && _baseStyle != null)
			return _baseStyle.renderFontFamily();
		return _fontFamily;
	}

	public void setFontFamily(String family) {
		_fontFamily = family;
	}

	public int fontSize() {
		return _fontSize;
	}

	/**
	 * Returns the font size, falling back to the base style when unset (-1).
	 */
	public int renderFontSize() {
		// Example: the default definition style has -1 here, as does its parent value style, so
		// this resolves to 11 from the shared base.
		if (_fontSize == -1 && _baseStyle != null)
			return _baseStyle.renderFontSize();
		return _fontSize;
	}

	public void setFontSize(int size) {
		_fontSize = size;
	}

	public List<Style> styles() {
		return _styles;
	}

	public Paint renderColour() {
		if (_colour == null && _baseStyle != null)
			return _baseStyle.renderColour();
		return _colour;
	}

	public void setColour(Paint colour) {
		_colour = colour;
	}

	public Paint renderBackgroundColour() {
		if (_backgroundColour == null && _baseStyle != null)
			return _baseStyle.renderBackgroundColour();
		return _backgroundColour;
	}

	public void setBackgroundColour(Paint colour) {
		_backgroundColour = colour;
	}

	public void setAllBorders(Border b) {
		// Both border setters write the same single field.
		_border = b;
	}

	public void setBorder(Border border) {
		_border = border;
	}
	
	protected Border renderBorders() {
		if (_border == null && _baseStyle != null)
			return _baseStyle.renderBorders();
		return _border;
	}

	public int minWidth() {
		return _minWidth;
	}
	
	public void setMinWidth(int width) {
		_minWidth = width;
	}
	
	public List<Style> renderStyles() {
		// The lookup stops at the first non-null list, so a style's own list replaces the base's
		// list rather than merging with it; setStyles() with no arguments gives an empty list that
		// blocks inheritance.
		if (_styles == null && _baseStyle != null)
			return _baseStyle.renderStyles();
		return _styles;
	}

	/**
	 * Adds the given styles, skipping any already present.
	 */
	public void setStyles(Style... styles) {
		// The list is created on first use, so any call here stops styles from being inherited.
		if (_styles == null)
			_styles = new ArrayList<Style>();

		for (int i = 0; i < styles.length; i++) {
			Style style = styles[i];
			if (!_styles.contains(style))
				_styles.add(style);
		}
	}
	
	public Insets margins() {
		return _margins;
	}

	public Insets renderMargins() {
		if (_margins == null && _baseStyle != null)
			return _baseStyle.renderMargins();
		return _margins;
	}

	public void setMargins(Insets margins) {
		_margins = margins;
	}
	
	public void setMargins(int m) {
		setMargins(new Insets(m));
	}

	public void setMarginLeft(int p) {
		// Once _margins is non-null, renderMargins uses it whole and takes no side from the base.
		_margins = InsetUtil.setInsetsLeft(_margins, p);
	}

	public void setMarginRight(int p) {
		_margins = InsetUtil.setInsetsRight(_margins, p);
	}

	public void setMarginTop(int p) {
		_margins = InsetUtil.setInsetsTop(_margins, p);
	}

	public void setMarginBottom(int p) {
		_margins = InsetUtil.setInsetsBottom(_margins, p);
	}

	public Insets padding() {
		return _padding;
	}

	public Insets renderPadding() {
		if (_padding == null && _baseStyle != null)
			return _baseStyle.renderPadding();
		return _padding;
	}

	public void setPadding(Insets padding) {
		_padding = padding;
	}

	public void setPadding(int p) {
		setPadding(new Insets(p));
	}

	public void setPaddingLeft(int p) {
		// As with margins, once _padding is non-null, no padding side comes from the base.
		_padding = InsetUtil.setInsetsLeft(_padding, p);
	}

	public void setPaddingRight(int p) {
		_padding = InsetUtil.setInsetsRight(_padding, p);
	}

	public void setPaddingTop(int p) {
		_padding = InsetUtil.setInsetsTop(_padding, p);
	}

	public void setPaddingBottom(int p) {
		_padding = InsetUtil.setInsetsBottom(_padding, p);
	}

	public Collection<Node> applyTo(Collection<Node> oc) {
		// Each node goes through applyTo(Node), and the transform's result is returned because
		// styled nodes may be wrappers.
		return Transform.transformNE(oc, 
				new Transformer<Node, Node>() {
					@Override
					public Node transform(Node o) throws Throwable {
						return TextStyle.this.applyTo(o);
					}
				});
	}
	
	/**
	 * Applies this style to the node; margins and padding may wrap it,
	 * so the returned node should be used in its place.
	 */
	public Node applyTo(Node target) {
		String ff = renderFontFamily();
		if (ff != null)
			TextUtil.setFamily(target, ff);

		int fs = renderFontSize();
		if (fs != -1)
			TextUtil.setSize(target, fs);

		// Read directly rather than through a render method, so a base style's minimum width is
		// never used.
		int w = minWidth();
		if(w != -1)
			LayoutUtil.setWidth(target, w);
		
		List<Style> styles = renderStyles();
		if (styles != null)
			for (Style s : styles)
				s.applyTo(target);

		Paint c = renderColour();
		if (c != null)
			DecorationUtil.setForegroundColour(target, c);

		c = renderBackgroundColour();
		if (c != null)
			DecorationUtil.setBackgroundColour(target, c);

		// Font, styles and colours go onto the original node before this step and padding may
		// replace target; the border is applied to whichever node the padding step returns.
		Insets rm = renderMargins();
		if (rm != null)
			target = InsetUtil.setMargin(target, rm);

		Insets rp = renderPadding();
		if (rp != null)
			target = InsetUtil.setPadding(target, rp);

		Border border = renderBorders();
		if (border != null)
			DecorationUtil.apply(target, border);

		return target;
	}


}
