/*
 * Defines a style node that holds colour, font, border, radius, margin, padding and alignment
 * settings. It takes unset values from a list of super styles and sits in a tree of children,
 * variants and pseudo-classes. Getters with an IfSet form look at this style's own value first,
 * then search the super styles from the last added back to the first, with sentinel values marking
 * unset. Setters return this for chaining and call markDirty, which hands the style to its
 * StyleSet only after the style is marked rendered. applyTo writes the settings onto a JavaFX Node
 * through helper utilities, and a constructor reads them from an XML element.
 */
package arc.gui.style;

import arc.gui.image.Image;
import arc.gui.jfx.colour.Colour;
import arc.gui.jfx.colour.RGBA;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.gui.jfx.widget.util.TextUtil;
import arc.mf.client.util.ClassUtil;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

/**
 * Ordered by compareTo on kind specificity, then creation order. Sorting puts parents first and
 * pseudo-classes last, and among styles of the same kind the earlier-created comes first.
 */
public class Style implements HasStyle, Comparable<Style> {

	
	/**
	 * Callback that writes settings straight onto a style without adding anything to its super
	 * style list; see mixin.
	 */
	public static interface Mixin {
		void applyTo(Style s);
	}
	/**
	 * Sentinel for an unset int such as the z-index; since it equals Integer.MIN_VALUE, that value
	 * can't be stored as a real setting.
	 */
	public static final int INTEGER_UNSET = Integer.MIN_VALUE;
	/**
	 * Sentinel for unset doubles. Double.MIN_VALUE is the smallest positive double, not the most
	 * negative, so a zero or negative width, margin or padding still counts as set; only this
	 * exact tiny value reads as unset.
	 */
	public static final double DOUBLE_UNSET = Double.MIN_VALUE;
	
	/**
	 * Kind of link from a style to its _parent. compareTo reads the specificity numbers, so the
	 * declared order must stay increasing.
	 */
	private static enum Type {
		
		// NB Must be in *increasing* order of specificity
		PARENT(0), VARIANT(1), CHILD(2), PSEUDO_CLASS(3);
		
		private int _s;
		
		Type(int specificity) {
			_s = specificity;
		}
		
		public int specificity() {
			return _s;
		}
	}
	/**
	 * Static counter shared by every style, used by create to name styles given no name.
	 */
	private static int _autoNameId = 0;
	
	/**
	 * Supplies creation order numbers and receives the update requests from markDirty and
	 * renderIfNot.
	 */
	private StyleSet _ss;
	/**
	 * Either a String or a Class; name() turns a Class into a name string.
	 */
	private Object _name;	
	private String _cssClassName;		
	/**
	 * When null, selector() builds the selector from the CSS class name.
	 */
	private String _selector;
	/**
	 * Stays PARENT for a top-level style; setParent changes it for children, variants and
	 * pseudo-classes.
	 */
	private Type _childType = Type.PARENT;
	/**
	 * IfSet getters search these from the end backwards, and applyTo applies them front to back,
	 * so in both the last entry takes priority over earlier ones.
	 */
	private List<Style> _extends;
	private Style _parent;
	private List<String> _externalClassNames;
	private HashMap<String,Style> _childStyles;
	private HashMap<String,Style> _variants;	
	private HashMap<String,Style> _pseudoClasses;	
	private List<String> _imports;
	/**
	 * Style whose relate call added this one; renderIfNot renders it before this style.
	 */
	private Style _relatedRoot;
	private List<Style> _related;
    private Colour _fgColour;
    private Colour _bgColour;
    private String _fontFamily;
    /**
     * -1 means unset, which sends fontSize on to the super styles.
     */
    private double _fontSize = -1;
    private FontPosture _fontStyle = FontPosture.REGULAR;
    private FontWeight _fontWeight = FontWeight.NORMAL;
    private TextTransform _textTransform;
    private TextAlignment _textAlign;
    /**
     * -1 means unset, which opacity() reports as fully opaque, 1.
     */
    private double _opacity = -1;    
    /**
     * Gate for markDirty: while false, setters only change fields and the StyleSet isn't told.
     */
    private boolean _rendered;
    private Image _backgroundImage;
    private Margins _m;
    private Padding _p;
    /**
     * setBorder and the XML border element store one shared Border object in all four sides, so a
     * change made to it in place shows on every side.
     */
    private Border _bl;
    private Border _br;
    private Border _bt;
    private Border _bb;
    /**
     * Corner radii default to 0 and, unlike border widths, aren't looked up in the super styles.
     */
    private double _brtl = 0;
    private double _brtr = 0;
    private double _brbl = 0;
    private double _brbr = 0;
    private BoxShadow _bs;
    private boolean _wordWrap;
    private WordBreak _wordBreak;
    private Cursor _cursor;
    private Pos _vertAlign;
    private Float _float;
    private boolean _addClearfix=false;
    private double _lineHeight = DOUBLE_UNSET;
    private int _zIndex = INTEGER_UNSET;
    private Colour _borderColour;
    /**
     * Creation order number from the StyleSet; compareTo uses it to break ties between styles of
     * the same kind.
     */
    private int _order;
    private Transition _transition;
    private Outline _outline;

	public Style() {
		this(StyleSet.INSTANCE,null,null);
	}
	
	public Style(String name) {
		this(StyleSet.INSTANCE,name,null);
	}
	
	protected Style(StyleSet ss) {
		this(ss,null,null);
	}
	
	protected Style(StyleSet ss,Object name) {
		this(ss,name,null);
	}
	
	/**
	 * Creates an unnamed style that extends baseStyle and shares its StyleSet; with null it uses
	 * the shared instance and extends nothing.
	 */
	protected Style(Style baseStyle) {
		this(baseStyle == null ? StyleSet.INSTANCE : baseStyle.styleSet(),null,baseStyle == null ? null : ListUtil.list(baseStyle));
	}
	
	/**
	 * Every chaining constructor ends here. Each new style takes the next order number, so a later
	 * style sorts after earlier ones of the same kind. The extendStyles list is stored as given,
	 * not copied.
	 */
	protected Style(StyleSet ss,Object name,List<Style> extendStyles) {
		_ss = ss;
		_name = name;
		_extends = extendStyles;
		_order = ss.generateOrder();
	}
 
		
	/**
	 * A Class name goes through ClassUtil.stripPackage; any other name is returned unchanged,
	 * including null.
	 */
	public Object name() {
		if(_name instanceof Class) {
			return ClassUtil.stripPackage(((Class)_name).getName());
		}
		return _name;
	}
	
	@Override
	public Colour foregroundColour() {
		return _fgColour;
	}
	
	@Override
	public Style setForegroundColour(Colour c) {
		_fgColour = c;
		markDirty();
		return this;
	}
	
	@Override
	public Colour backgroundColour() {
		return _bgColour;
	}

	@Override
	public Style setBackgroundColour(Colour c) {
		_bgColour = c;
		markDirty();
		return this;
	}
	
	/**
	 * Own size first, then the super styles newest first, -1 when nothing in the chain sets one.
	 * Example: own -1 with extends [A at 12, B at -1] checks B, then A, and returns 12.
	 */
	@Override
	public double fontSize() {
		if(_fontSize!=-1) {
			return _fontSize;
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double b = ps.fontSize();
				if(b!=-1) {
					return b;
				}
			}
		}
		return -1;
	}
	
	@Override
	public FontPosture fontStyle() {
		return _fontStyle;
	}
	
	/**
	 * Takes an int and stores it as a double, so fractional sizes come only from the XML
	 * constructor.
	 */
	@Override
	public Style setFontSize(int size) {
		_fontSize = size;
		markDirty();
		return this;
	}
	
	/**
	 * Same field and effect as setFontStyle.
	 */
	public Style setFontPosture(FontPosture font) {
		_fontStyle = font;
		markDirty();
		return this;
	}
	
	@Override
	public FontWeight fontWeight() {
		return _fontWeight;
	}
	
	@Override
	public Style setFontWeight(FontWeight weight) {
		_fontWeight = weight;
		markDirty();
		return this;
	}

	@Override
	public Border borderTop() {
		return _bt;
	}
	
	/**
	 * Gives 0 when no style in the chain sets a top border, so callers can add widths without
	 * testing for the sentinel.
	 */
	@Override
	public double borderTopWidth() {
		double b = borderTopWidthIfSet();
		if(b == DOUBLE_UNSET) {
			return 0;
		}
		return b;
	}
	
	/**
	 * A top border on this style hides all inherited top widths. Only when it's null are the super
	 * styles searched, last first, and DOUBLE_UNSET comes back when none has one.
	 */
	public double borderTopWidthIfSet() {
		if(_bt == null) {
			if(_extends!=null) {
				for(int i=_extends.size()-1;i>=0;i--) {
					Style ps = _extends.get(i);
					double b = ps.borderTopWidthIfSet();
					if(b != DOUBLE_UNSET) {
						return b;
					}
				}
			}
			return DOUBLE_UNSET;
		} 
		return _bt.width();
	}
	
	@Override
	public Border borderBottom() {
		return _bb;
	}

	@Override
	public double borderBottomWidth() {
		double b = borderBottomWidthIfSet();
		if(b == DOUBLE_UNSET) {
			return 0;
		}
		return b;
	}
	
	/**
	 * Same lookup as borderTopWidthIfSet, for the bottom side.
	 */
	public double borderBottomWidthIfSet() {
		if(_bb == null) {
			if(_extends!=null) {
				for(int i=_extends.size()-1;i>=0;i--) {
					Style ps = _extends.get(i);
					double b = ps.borderBottomWidthIfSet();
					if(b != DOUBLE_UNSET) {
						return b;
					}
				}
			}
			return DOUBLE_UNSET;
		} 
		return _bb.width();
	}
	
	@Override
	public Border borderLeft() {
		return _bl;
	}

	@Override
	public double borderLeftWidth() {
		double b = borderLeftWidthIfSet();
		if(b == DOUBLE_UNSET) {
			return 0;
		}
		return b;
	}
	
	/**
	 * Same lookup as borderTopWidthIfSet, for the left side.
	 */
	public double borderLeftWidthIfSet() {
		if(_bl == null) {
			if(_extends!=null) {
				for(int i=_extends.size()-1;i>=0;i--) {
					Style ps = _extends.get(i);
					double b = ps.borderLeftWidthIfSet();
					if(b != DOUBLE_UNSET) {
						return b;
					}
				}
			}
			return DOUBLE_UNSET;
		} 
		return _bl.width();
	}
	
	@Override
	public Border borderRight() {
		return _br;
	}

	@Override
	public double borderRightWidth() {
		double b = borderRightWidthIfSet();
		if(b == DOUBLE_UNSET) {
			return 0;		
		} 
		return b;
	}
	
	/**
	 * Same lookup as borderTopWidthIfSet, for the right side.
	 */
	public double borderRightWidthIfSet() {
		if(_br == null) {
			if(_extends!=null) {
				for(int i=_extends.size()-1;i>=0;i--) {
					Style ps = _extends.get(i);
					double b = ps.borderRightWidthIfSet();
					if(b != DOUBLE_UNSET) {
						return b;
					}
				}
			}
			return DOUBLE_UNSET;
		} 
		return _br.width();
	}
	
	@Override
	public Style setBorder(double width,Colour colour) {
		return setBorder(width,BorderStrokeStyle.SOLID,colour);
	}
	
	/**
	 * Gives a solid border with a null colour on all sides; the colour then comes from
	 * setBorderColour when applyTo runs, if one is set.
	 */
	public Style setBorderWidth(double width) {
		return setBorder(width,BorderStrokeStyle.SOLID,null);
	}

	/**
	 * Existing Border objects aren't changed here; applyBorders copies this colour onto each
	 * side's Border each time applyTo runs.
	 */
	@Override
	public Style setBorderColour(Colour c) {
		_borderColour = c;
		markDirty();
		return this;
	}

	@Override
	public double borderRadiusTopLeft() {
		return _brtl;
	}
	
	@Override
	public double borderRadiusTopRight() {
		return _brtr;
	}
	
	@Override
	public double borderRadiusBottomLeft() {
		return _brbl;
	}
	
	@Override
	public double borderRadiusBottomRight() {
		return _brbr;
	}
	
	/**
	 * All four sides share the one new Border instance.
	 */
	@Override
	public Style setBorder(double width,BorderStrokeStyle style,Colour colour) {
		Border b = new Border(width,style,colour);
		_bt = b;
		_bb = b;
		_bl = b;
		_br = b;
		markDirty();
		return this;
	}
	
	
	@Override
	public Style setBorderLeft(double w,BorderStrokeStyle s,Colour colour) {
		_bl = new Border(w, s, colour);
		markDirty();
		return this;
	}
	
	@Override
	public Style setBorderRight(double w,BorderStrokeStyle s,Colour colour) {
		_br = new Border(w, s, colour);
		markDirty();
		return this;
	}
	
	@Override
	public Style setBorderTop(double w,BorderStrokeStyle s,Colour colour) {
		_bt = new Border(w, s, colour);
		markDirty();
		return this;
	}
	
	@Override
	public Style setBorderBottom(double w,BorderStrokeStyle s,Colour colour) {
		_bb = new Border(w, s, colour);
		markDirty();
		return this;
	}
	
	/**
	 * With the sides null again, the IfSet getters return the super styles' widths.
	 */
	@Override
	public Style removeBorder() {
		_bl = null;
		_br = null;
		_bt = null;
		_bb = null;
		markDirty();
		return this;
	}

	@Override
	public Style removeBorderLeft() {
		_bl = null;
		markDirty();
		return this;
	}
	
	@Override
	public Style removeBorderRight() {
		_br = null;
		markDirty();
		return this;
	}

	@Override
	public Style removeBorderTop() {
		_bt = null;
		markDirty();
		return this;
	}
	
	@Override
	public Style removeBorderBottom() {
		_bb = null;
		markDirty();
		return this;
	}

	@Override
	public Style setBorderRadius(double r) {
		_brtl = r;
		_brtr = r;
		_brbl = r;
		_brbr = r;
		markDirty();
		return this;
	}

	/**
	 * Arguments run clockwise from the top left: tl, tr, br, bl.
	 */
	public Style setBorderRadius(double tl,double tr,double br,double bl) {
		_brtl = tl;
		_brtr = tr;
		_brbr = br;
		_brbl = bl;
		markDirty();
		return this;
	}

	@Override
	public Style setBorderRadiusTopLeft(double r) {
		_brtl = r;
		markDirty();
		return this;
	}

	
	@Override
	public Style setBorderRadiusTopRight(double r) {
		_brtr = r;
		markDirty();
		return this;
	}

	@Override
	public Style setBorderRadiusBottomLeft(double r) {
		_brbl = r;
		markDirty();
		return this;
	}
	
	@Override
	public Style setBorderRadiusBottomRight(double r) {
		_brbr = r;
		markDirty();
		return this;
	}
	
	/**
	 * Counts inherited borders too, since it calls the IfSet getters; a border of width 0 still
	 * counts as set.
	 */
	public boolean hasAnyBorderSet() {
		if(borderLeftWidthIfSet() != DOUBLE_UNSET) {
			return true;
		}
		if(borderRightWidthIfSet() != DOUBLE_UNSET) {
			return true;
		}
		if(borderTopWidthIfSet() != DOUBLE_UNSET) {
			return true;
		}
		if(borderBottomWidthIfSet() != DOUBLE_UNSET) {
			return true;
		}
		return false;
	}
	
	/**
	 * Overwrites every side, so after this no margin side falls back to the super styles.
	 */
	@Override
	public Style setMargin(double m) {
		if(_m == null) {
			_m = new Margins(m);
		} else {
			_m.setAll(m);
		}
		markDirty();
		return this;
	}

	/**
	 * Parameter order is top, left, bottom, right, not the clockwise order; callers must pass the
	 * sides in this order.
	 */
	public Style setMargin(double top,double left,double bottom,double right) {
		if(_m == null) {
			_m = new Margins(top,left,bottom,right);
		} else {
			_m.setTop(top);
			_m.setRight(right);
			_m.setBottom(bottom);
			_m.setLeft(left);
		}
		markDirty();
		return this;
	}


	@Override
	public double marginTop() {
		double m = marginTopIfSet();
		if(m == DOUBLE_UNSET) {
			return 0;
		}
		return m;
	}
	
	/**
	 * A side comes from this style only if its Margins exists and that side isn't the sentinel.
	 * This lets a Margins made by setMarginTop still pass the other sides on to the super styles.
	 */
	public double marginTopIfSet() {
		if(_m!=null && _m.top() != Double.MIN_VALUE) {
			return _m.top();
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double m = ps.marginTopIfSet();
				if(m != DOUBLE_UNSET) {
					return m;
				}
			}
		}
		return DOUBLE_UNSET;
	}

	/**
	 * A new Margins is built from DOUBLE_UNSET so that only the named side overrides the super
	 * styles.
	 */
	@Override
	public Style setMarginTop(double m) {
		if(_m == null) {
			_m = new Margins(DOUBLE_UNSET);
		} 
		_m.setTop(m);
		markDirty();
		return this;
	}


	@Override
	public double marginBottom() {
		double m = marginBottomIfSet();
		if(m == DOUBLE_UNSET) {
			return 0;
		}
		return m;
	}
	
	public double marginBottomIfSet() {
		if(_m!=null && _m.bottom() != Double.MIN_VALUE) {
			return _m.bottom();
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double m = ps.marginBottomIfSet();
				if(m != DOUBLE_UNSET) {
					return m;
				}
			}
		}
		return DOUBLE_UNSET;
	}

	@Override
	public Style setMarginBottom(double m) {
		if(_m == null) {
			_m = new Margins(DOUBLE_UNSET);
		} 
		_m.setBottom(m);
		markDirty();
		return this;
	}

	
	@Override
	public double marginLeft() {
		double m = marginLeftIfSet();
		if(m == DOUBLE_UNSET) {
			return 0;
		}
		return m;
	}
	
	public double marginLeftIfSet() {
		if(_m!=null && _m.left() != Double.MIN_VALUE) {
			return _m.left();
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double m = ps.marginLeftIfSet();
				if(m != DOUBLE_UNSET) {
					return m;
				}
			}
		}
		return DOUBLE_UNSET;
	}

	@Override
	public Style setMarginLeft(double m) {
		if(_m == null) {
			_m = new Margins(DOUBLE_UNSET);
		} 
		_m.setLeft(m);
		markDirty();
		return this;
	}


	@Override
	public double marginRight() {
		double m = marginRightIfSet();
		if(m == DOUBLE_UNSET) {
			return 0;
		}
		return m;
	}
	
	public double marginRightIfSet() {
		if(_m!=null && _m.right() != Double.MIN_VALUE) {
			return _m.right();
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double m = ps.marginRightIfSet();
				if(m != DOUBLE_UNSET) {
					return m;
				}
			}
		}
		return DOUBLE_UNSET;
	}

	@Override
	public Style setMarginRight(double m) {
		if(_m == null) {
			_m = new Margins(DOUBLE_UNSET);
		}
		_m.setRight(m);
		markDirty();
		return this;
	}
	
	/**
	 * True if this style or any super style sets any margin side, a zero margin included.
	 */
	public boolean hasAnyMarginSet() {
		if(marginLeftIfSet() != DOUBLE_UNSET) {
			return true;
		}
		if(marginRightIfSet() != DOUBLE_UNSET) {
			return true;
		}
		if(marginTopIfSet() != DOUBLE_UNSET) {
			return true;
		}
		if(marginBottomIfSet() != DOUBLE_UNSET) {
			return true;
		}
		return false;
	}
	
	/**
	 * Overwrites every side, so no padding side falls back to the super styles afterwards.
	 */
	@Override
	public Style setPadding(double m) {
		if(_p == null) {
			_p = new Padding(m);
		} else {
			_p.setAll(m);
		}
		markDirty();
		return this;
	}

	/**
	 * Same top, left, bottom, right parameter order as setMargin.
	 */
	public Style setPadding(double top,double left,double bottom,double right) {
		if(_p == null) {
			_p = new Padding(top,left,bottom,right);
		} else {
			_p.setTop(top);
			_p.setRight(right);
			_p.setBottom(bottom);
			_p.setLeft(left);
		}
		markDirty();
		return this;
	}

	@Override
	public double paddingTop() {
		double p = paddingTopIfSet();
		if(p == DOUBLE_UNSET) {
			return 0;
		}
		return p;
	}
	
	/**
	 * Same rule as marginTopIfSet: an own side counts only when it isn't the sentinel, otherwise
	 * the super styles are searched last first.
	 */
	public double paddingTopIfSet() {
		if(_p!=null && _p.top() != Double.MIN_VALUE) {
			return _p.top();
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double p = ps.paddingTopIfSet();
				if(p != DOUBLE_UNSET) {
					return p;
				}
			}
		}
		return DOUBLE_UNSET;
	}
	
	/**
	 * Starting from DOUBLE_UNSET leaves the other padding sides free to inherit.
	 */
	@Override
	public Style setPaddingTop(double m) {
		if(_p == null) {
			_p = new Padding(DOUBLE_UNSET);
		} 
		_p.setTop(m);
		markDirty();
		return this;
	}


	@Override
	public double paddingBottom() {
		double p = paddingBottomIfSet();
		if(p == DOUBLE_UNSET) {
			return 0;
		}
		return p;
	}
	
	public double paddingBottomIfSet() {
		if(_p!=null && _p.bottom() != Double.MIN_VALUE) {
			return _p.bottom();
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double p = ps.paddingBottomIfSet();
				if(p != DOUBLE_UNSET) {
					return p;
				}
			}
		}
		return DOUBLE_UNSET;
	}

	@Override
	public Style setPaddingBottom(double m) {
		if(_p == null) {
			_p = new Padding(DOUBLE_UNSET);
		} 
		_p.setBottom(m);
		markDirty();
		return this;
	}



	@Override
	public double paddingLeft() {
		double p = paddingLeftIfSet();
		if(p == DOUBLE_UNSET) {
			return 0;
		}
		return p;
	}
	
	public double paddingLeftIfSet() {
		if(_p!=null && _p.left() != Double.MIN_VALUE) {
			return _p.left();
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double p = ps.paddingLeftIfSet();
				if(p != DOUBLE_UNSET) {
					return p;
				}
			}
		}
		return DOUBLE_UNSET;
	}

	@Override
	public Style setPaddingLeft(double m) {
		if(_p == null) {
			_p = new Padding(DOUBLE_UNSET);
		} 
		_p.setLeft(m);
		markDirty();
		return this;
	}


	@Override
	public double paddingRight() {
		double p = paddingRightIfSet();
		if(p == DOUBLE_UNSET) {
			return 0;
		}
		return p;
	}
	
	public double paddingRightIfSet() {
		if(_p!=null && _p.right() != Double.MIN_VALUE) {
			return _p.right();
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double p = ps.paddingRightIfSet();
				if(p != DOUBLE_UNSET) {
					return p;
				}
			}
		}
		return DOUBLE_UNSET;
	}

	@Override
	public Style setPaddingRight(double m) {
		if(_p == null) {
			_p = new Padding(DOUBLE_UNSET);
		}
		_p.setRight(m);
		markDirty();
		return this;
	}
	
	public boolean hasAnyPaddingSet() {
		if(paddingLeftIfSet() != DOUBLE_UNSET) {
			return true;
		}
		if(paddingRightIfSet() != DOUBLE_UNSET) {
			return true;
		}
		if(paddingTopIfSet() != DOUBLE_UNSET) {
			return true;
		}
		if(paddingBottomIfSet() != DOUBLE_UNSET) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when this style or any super style sets any border width, margin or padding side.
	 */
	public boolean specifiesAnyBoxDimension() {

		if(hasAnyBorderSet()) {
			return true;
		}
		if(hasAnyMarginSet()) {
			return true;
		}
		if(hasAnyPaddingSet()) {
			return true;
		}
		
		return false;
	}
	

	@Override
	public double opacity() {
		if(_opacity==-1) {
			return 1;
		}
		return _opacity;
	}
	
	@Override
	public Style setOpacity(double opacity) {
		_opacity = opacity;
		markDirty();
		return this;
	}
	
	@Override
	public Image backgroundImage() {
		return _backgroundImage;
	}
	
	@Override
	public Style setBackgroundImage(Image image) {
		_backgroundImage = image;
		markDirty();
		return this;
	}
	
	
	public String cssClassName() {
		return _cssClassName;
	}
	
	protected Style setCssClassName(String name) {
		_cssClassName = name;
		return this;
	}
	
	/**
	 * Super styles go first, in list order, so this style's own borders, insets, fonts and
	 * alignment are written over theirs. For a variant, the parent is applied last. Each call
	 * walks the whole extends tree again, so an ancestor reached through two paths is applied
	 * twice.
	 */
	public Style applyTo(Node w) {
		
		//TODO optimise
		if(_extends!=null) {
			for(Style ps : _extends) {
				ps.applyTo(w);
			}
		}
		applyBorders(w);
		applyPadding(w);
		applyMargins(w);
		applyFonts(w);
		applyAlignment(w);
		
		if(isVariant()) {
			_parent.applyTo(w);
		}
		
		return this;
	}
	
	private void applyAlignment(Node w) {
		if(_textAlign!=null) {
			TextUtil.setAlignment(w,_textAlign);
		}
		if(_vertAlign!=null) {
			LayoutUtil.setAlignment(w,_vertAlign);
		}
	}

	/**
	 * Uses only this style's own fields, not inherited ones. Unset values such as a -1 size or a
	 * null family or colour are passed on as they are.
	 */
	private void applyFonts(Node w) {
		TextUtil.set(w,_fontFamily,_fontSize,_fontWeight,_fontStyle,_fgColour);
	}

	private void applyMargins(Node w) {
		if(_m!=null) {
			InsetUtil.setMargin(w, _m);
		}
	}

	private void applyPadding(Node w) {
		if(_p!=null) {
			InsetUtil.setPadding(w, _p);
		}
	}

	/**
	 * Recolours each side first, then sends borders and the four corner radii to DecorationUtil
	 * only when at least one side exists; radii alone have no effect.
	 */
	private void applyBorders(Node w) {
		
		updateBorder(_bl);
		updateBorder(_br);
		updateBorder(_bt);
		updateBorder(_bb);
		
		if(_bl!=null || _br!=null || _bb!=null || _bt!=null) {
			DecorationUtil.Border(w, _bt, _br, _bb, _bl, _brtl, _brtr, _brbr, _brbl);
		}
	}
	
	/**
	 * Changes the Border in place, so the colour stays after applyTo and reaches every side
	 * sharing that object.
	 */
	private void updateBorder(Border b) {
		if(b==null) {
			return;
		}
		if(_borderColour!=null) {
			b.setColor(_borderColour);
		}
	}

	public Style revokeFrom(Node w) {
		
		return null;
	}
	
	
	/**
	 * Token match on a space-separated class list: the whole string, the first, the last or a
	 * middle token. Example: cn a b c with style b matches through the middle test, while cn ab
	 * doesn't match style a.
	 */
	private static boolean haveStyle(String cn,String style) {
		if(cn.equals(style)) {
			return true;
		}
		
		if(cn.startsWith(style+" ")) {
			return true;
		}

		if(cn.endsWith(" "+style)) {
			return true;
		}
		
		if(cn.contains(" "+style+" ")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds the class only when it isn't already there. Examples: an empty cn with x gives x; a
	 * with x gives a x; a x with x stays a x.
	 */
	public static String applyClassName(String cn,String toApply) {

		if(haveStyle(cn,toApply)) {
			return cn;
		}
		
		if(cn.length()==0) {
			return toApply;
		}
		return cn+" "+toApply;
	}
	
	/**
	 * Plain text replacement, not a token match: every occurrence is removed, then each pair of
	 * spaces becomes one. Example: a b c minus b becomes a  c, then a c.
	 */
	public static String revokeClassName(String cn,String toRevoke) {
		cn = cn.replace(toRevoke, "");
		cn = cn.replace("  ", " ");
		return cn;
	}
	
	/**
	 * Plain text replacement of every occurrence, with no token check.
	 */
	public static String replaceClassWith(String cn,String replace,String with) {
		cn = cn.replace(replace, with);
		return cn;
	}
	
	/**
	 * True applies this style to the node; false hands it to revokeFrom.
	 */
	public void toggle(Node w,boolean b) {
		if(b) {
			applyTo(w);
		} else {
			revokeFrom(w);
		}
	}

	public List<Style> related() {
		return _related;
	}
	
	/**
	 * Setters call this after changing a field; before the first render there is nothing to
	 * refresh.
	 */
	private void markDirty() {
		if(_rendered) {
			_ss.update(this);
		}
	}
	
	/**
	 * Entry point that also follows the related root.
	 */
	public void renderIfNot() {
		
		renderIfNot(true);
	}
	
	
	
	
	/**
	 * A related root is rendered first. If that also rendered this style, the second update is
	 * skipped. The root's call checks its own root in turn, so chains are followed upward.
	 */
	private void renderIfNot(boolean checkRelatedRoot) {
		if(_rendered) {
			return;
		}
		
		if(checkRelatedRoot && _relatedRoot!=null) {
			_relatedRoot.renderIfNot();
			if(_rendered) {
				return;
			}
		}
		
		_ss.update(this);
	}
	
	@Override
	public Style setBoxShadow(double hoffset,double voffset,double blurDistance,double spread,Colour colour) {
		// Builds a new BoxShadow and stores it through setBoxShadow.
		return setBoxShadow(new BoxShadow(hoffset,voffset,blurDistance,spread,colour));
	}
	
	@Override
	public Style setBoxShadow(BoxShadow bs) {
		_bs = bs;
		markDirty();
		return this;
	}
	
	@Override
	public Style removeBoxShadow() {
		_bs = null;
		markDirty();
		return this;
	}

	@Override
	public String fontFamily() {
		return _fontFamily;
	}
	
	@Override
	public Style setFontFamily(String family) {
		_fontFamily = family;
		markDirty();
		return this;
	}

	@Override
	public Style setWordWrap(boolean wrap) {
		_wordWrap = wrap;
		markDirty();
		return this;
	}
	
	@Override
	public Style setWordBreak(WordBreak wordBreak) {
		_wordBreak = wordBreak;
		markDirty();
		return this;
	}

	@Override
	public Style setCursor(Cursor c) {
		_cursor = c;
		markDirty();
		return this;
	}

	@Override
	public HasStyle setVerticalAlign(Pos align) {
		_vertAlign = align;
		markDirty();
		return this;
	}

	@Override
	public Style setLineHeight(double pct) {
		_lineHeight = pct;
		markDirty();
		return this;
	}
	
	/**
	 * Own value first, then the super styles newest first; DOUBLE_UNSET when none sets it.
	 */
	@Override
	public double lineHeight() {
		if(_lineHeight != DOUBLE_UNSET) {
			return _lineHeight;
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				double b = ps.lineHeight();
				if(b != DOUBLE_UNSET) {
					return b;
				}
			}
		}
		return DOUBLE_UNSET;
	}
	
	/**
	 * Falls back through the super styles; the final Integer.MIN_VALUE is the same as
	 * INTEGER_UNSET.
	 */
	public int zIndex() {
		if(_zIndex != INTEGER_UNSET) {
			return _zIndex;
		}
		if(_extends!=null) {
			for(int i=_extends.size()-1;i>=0;i--) {
				Style ps = _extends.get(i);
				int zi = ps.zIndex();
				if(zi != INTEGER_UNSET) {
					return zi;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	public Style setZIndex(int i) {
		_zIndex = i;
		return this;
	}
	
	@Override
	public Style setTextAlign(TextAlignment textAlign) {
		_textAlign = textAlign;
		markDirty();
		return this;
	}
	
	
	/**
	 * Only links upward; the parent's child, variant or pseudo-class map is filled by the calling
	 * method.
	 */
	protected Style setParent(Style parent, Type t) {
		_parent = parent;
		_childType = t;
		return this;
	}
	
	public Style parent() {
		return _parent;
	}
	
	public Style style() {
		return this;
	}
	
	// Searches up and down
	public Style child(String name) {
		
		// This style's own children come first, then the parent is asked. A child defined higher
		// in the tree is therefore found from any descendant; null when nothing matches.
		if(_childStyles!=null) {
			Style s = _childStyles.get(name);
			if(s!=null) {
				return s;
			}
		}
		
		if(_parent!=null) {
			return _parent.child(name);
		}
		
		return null;
	}
	
	/**
	 * Creates the child on first use and returns that same instance afterwards. The CSS class
	 * joins this class name and the child name, so btn and icon give btn_icon. A variant instead
	 * defines the child on its parent and reuses that child's class name.
	 */
	public Style define(String name) {
		if(_childStyles==null) {
			_childStyles = new HashMap<String,Style>();
		}
		Style style = _childStyles.get(name);
		if(style==null) {
			
			String className = null;
			if(isVariant()) {
				Style childInParent = _parent.define(name);
				className = childInParent.cssClassName();
			} else {
				className = _cssClassName+"_"+name;
			}
			style = newChild(name,className,Type.CHILD);
			_childStyles.put(name, style);
		}
		return style;
	}
	
	/**
	 * Children start with no super styles, share this StyleSet and get the next order number.
	 */
	protected Style newChild(String name,String cssClassName,Type t) {
		return new Style(_ss,name,null).setCssClassName(cssClassName).setParent(this,t);
	}
	
	public HashMap<String,Style> children() {
		return _childStyles;
	}
	
	/**
	 * Get the style instances of the constituent elements, if any.
	 */
	public List<Style> children(String... elements) {
		// Null when no child was ever defined; otherwise the matching children in hash-map order,
		// not the order of elements, with unknown names skipped.
		if(_childStyles==null) {
			return null;
		}
		List<String> names = Arrays.asList(elements);
		List<Style> els = new ArrayList<>();
		for(Map.Entry<String,Style> e : _childStyles.entrySet()) {
			if(names.contains(e.getKey())) {
				els.add(e.getValue());
			}
		}
		return els;
	}
	
	/**
	 * Lookup order: this style's own variants, then a variant the parent chain offers for this
	 * style through variantFor, then the parent's own variants by name.
	 */
	public Style variant(String name) {
		if(_variants!=null) {
			Style s = _variants.get(name);
			if(s!=null) {
				return s;
			}
		}
		if(_parent!=null) {
			// first check for variants on us
			Style s = _parent.variantFor(this,name);
			if(s!=null) {
				return s;
			}
			
			// if no variant - see if parent(s) have one
			return _parent.variant(name);
		}
		return null;
	}
	
	/**
	 * A variant's CSS class is its bare name and it extends this style, so its unset values fall
	 * back to the base. As a VARIANT child it also makes applyTo apply this style after it.
	 */
	public Style defineVariant(String name) {
		if(_variants==null) {
			_variants = new HashMap<String,Style>();
		}
		Style style = _variants.get(name);
		if(style==null) {
			style = newChild(name,name,Type.VARIANT);
			style.extend(this);
			_variants.put(name, style);
		}
		return style;
	}
	
	/**
	 * Finds the variant named name that fits style as seen from this ancestor, climbing to the
	 * parent when nothing fits. Example: style is child icon of btn; btn's own icon is that same
	 * object, so it's skipped and the search moves to btn's parent.
	 */
	protected Style variantFor(Style style,String name) {
		
		Style variant = null;
		
		if(style.isVariant()) {
			// need to check our children as well
			variant = variant(name);
			// Stops a variant from being returned as its own variant.
			if(variant==style) {
				variant = null;
			}
		} else {
			// see if we have a child style with the same name
			// as style. If we do then we return the variant for
			// our child as well
			Style child = child((String)style.name());
			if(child!=null && child!=style) {
				variant = child.variant(name);
			}
		}
		
		if(variant==null && _parent!=null) {
			variant = _parent.variantFor(style,name);
		}
		
		return variant;
	}
	
	private boolean isVariant() {
		return _childType != null && _childType==Type.VARIANT;
	}
	
	private boolean isChild() {
		return _childType != null && _childType==Type.CHILD;
	}
	
	public Map<String,Style> variants() {
		return _variants;
	}
	
	/**
	 * Lookup only, returning null when absent; pseudoClasses() still creates the empty map.
	 */
	public Style psuedoClass(String name) {
		return pseudoClass(name,false);
	}
	
	public Style definePsuedoClass(String name) {
		return pseudoClass(name,true);
	} 

	/**
	 * The CSS class is the bare name, for example hover; with create false this only looks up.
	 */
	public Style pseudoClass(String name,boolean create) {
		
		HashMap<String,Style> els = pseudoClasses();
		Style style = els.get(name);
		if(style==null && create) {
			style = newChild(name,name,Type.PSEUDO_CLASS);
			els.put(name, style);
		}
		return style;
	}

	public HashMap<String,Style> pseudoClasses() {
		if(_pseudoClasses==null) {
			_pseudoClasses = new HashMap<String, Style>();
		}
		return _pseudoClasses;
	}
	
	/**
	 * Returns the live list, or null if nothing was ever extended.
	 */
	public List<Style> superStyles() {
		return _extends;
	}
	
	/**
	 * Makes the registered style for cl this style's parent as a CHILD; with nothing registered
	 * the style is left as it was.
	 */
	public Style subclass(Class cl) {
		Style s = StyleRegistry.styleFor(cl);
		if(s!=null) {
			setParent(s,Type.CHILD);
		}
		return this;
	}

	/**
	 * Unlike subclass, an unregistered class is an error here.
	 */
	public Style extend(Class cl) {
		Style s = StyleRegistry.styleFor(cl);
		if(s==null) {
			throw new AssertionError("No style for class: "+cl);
		}
		extend(s);
		return this;
	}
	
	/**
	 * Duplicates aren't checked, so adding the same style twice makes applyTo apply it twice.
	 */
	public Style extend(Style superStyle) {
		if(_extends==null) {
			_extends = new ArrayList<Style>();
		}
		_extends.add(superStyle);
		markDirty();
		return this;
	}
	
	/**
	 * List.remove drops only the first occurrence of superStyle.
	 */
	private Style unExtend(Style superStyle) {
		if(_extends!=null) {
			_extends.remove(superStyle);
			markDirty();
		}
		return this;
	}
	
	
	public Style extendStyles(Style... superStyles) {
		if(_extends==null) {
			_extends = new ArrayList<Style>();
		}
		for(Style s : superStyles) {
			_extends.add(s);
		}
		markDirty();
		return this;
	}
	
	/**
	 * Reverses the direction: the given style comes to extend this one, and this one is returned
	 * for chaining.
	 */
	public Style addTo(Style superStyle) {
		superStyle.extend(this);
		return this;
	}

	
	/**
	 * Each listed style extends this one, in list order.
	 */
	public Style addTo(List<Style> superStyles) {
		for(Style s : superStyles) {
			s.extend(this);
		}
		return this;
	}

	public Style defineHover() {
		return pseudoClass("hover",true);
	}
	
	public Style hover() {
		return pseudoClass("hover",false);
	}
	
	public Style defineFocus() {
		return pseudoClass("focus",true);
	}
	
	public Style focus() {
		return pseudoClass("focus",false);
	}

	// Used to apply a given css style to 'add the
	// style features' to this style i.e where you don't need/
	// want to extend to add styles.
	public Style mixin(Mixin m) {
		// Runs the mixin directly on this style, so what it sets becomes this style's own values
		// rather than inherited ones.
		m.applyTo(this);
		return this;
	}
	
	public StyleSet styleSet() {
		return _ss;
	}

	public Style addImport(String url) {
		
		if(_imports==null) {
			_imports = new ArrayList<String>();
		}
		_imports.add(url);		
		markDirty();
		return this;
		
	}

	public Style addExternalClassName(String className) {
		if(_externalClassNames==null) {
			_externalClassNames = new ArrayList<String>();
		}
		_externalClassNames.add(className);
		return this;
	}
	
	protected Style setSelector(String string) {
		_selector = string;
		markDirty();
		return this;
	}
	
	/**
	 * Example: with class btn_icon and no selector set, this gives .btn_icon.
	 */
	public String selector() {
		return _selector == null ? "."+_cssClassName : _selector;
	}
	
	/**
	 * Returns the registered style, not this, so chained calls go on with the related style.
	 */
	public Style relate(Class cl) {
		Style s = StyleRegistry.register(_ss,cl);
		relate(s);
		return s;
	}
	
	/**
	 * Makes this the related root of s, so s.renderIfNot renders this first. s keeps only the root
	 * from the last call.
	 */
	public Style relate(Style s) {
		if(_related==null) {
			_related = new ArrayList<Style>();
		}
		s._relatedRoot = this;
		_related.add(s);
		return this;
	}
	
	@Override
	public String toString() {
		// Example: child btn_icon under btn gives .btn.btn_icon; only one parent level is added.
		return (_parent!=null ? _parent.selector() : "")+selector();
	}

	/**
	 * Example: a CHILD with order 5 sorts before a PSEUDO_CLASS with order 2, since kind is
	 * compared before order.
	 */
	@Override
	public int compareTo(Style s) {

		//NB We want the lowest specificity strings first i.e.
		// most specific later, and within those with the same
		// specificity, most recently added later
		
		if(_childType.specificity() > s._childType.specificity()) {
			return 1;
		}
		if(_childType.specificity() < s._childType.specificity()) {
			return -1;
		}

		// filter down by order added (i.e style id)
		if(_order>s._order) {
			return 1;
		}
		if(_order<s._order) {
			return -1;
		}

		return 0;
	}
	
	
	/**
	 * The same two keys compareTo uses, kind specificity and then creation order.
	 */
	public int[] specificity() {
		return new int[] {_childType.specificity(),_order};
	}
	

	public Style setTransition(Transition t) {
		_transition = t;
		markDirty();
		return this;
	}
	
	/**
	 * Save this style to the given XmlWriter.
	 */
	public void save(XmlWriter w) throws Throwable {
		// Writes only the two colours, the font family and a set font size; RGBA.save is called
		// even when a colour is null.
		RGBA.save("foreground-colour",_fgColour,w);
		RGBA.save("background-colour",_bgColour,w);
		if(_fontFamily!=null) {
			w.add("font-family", _fontFamily);
		}
		if(_fontSize!=-1) {
			w.add("font-size", _fontSize);
		}
	}
	
	/**
	 * Builds a top-level style in the shared StyleSet whose CSS class equals its name; it has no
	 * super styles and no parent. Absent XML entries leave fields at their declared defaults.
	 */
	protected Style(String name,XmlDoc.Element se) throws Throwable {
		
		_ss = StyleSet.INSTANCE;
		_name = name;
		_cssClassName = name;		
		_order = _ss.generateOrder();
		
		_fgColour = RGBA.restore("foreground-colour", se);
		_bgColour = RGBA.restore("background-colour", se);
		_fontFamily = se.value("font-family");
		_fontSize = se.doubleValue("font-size", -1);
		// Weight and posture become NORMAL and REGULAR when absent, but null for a word that isn't
		// recognised.
		_fontWeight = createFontWeight(se.value("font-weight"));
		_fontStyle = createFontPosture(se.value("font-style"));
		_textAlign = createTextAlign(se.value("text-align"));
		_vertAlign = createVertAlign(se.value("alignment"));
		
		{
			// A border element gives all four sides one shared Border. Its radius defaults to 1 on
			// every corner when the element has no radius.
			XmlDoc.Element be = se.element("border");
			Border b = createBorder(be);
			if(b!=null) {					
				_br = b;
				_bt = b;
				_bl = b;
				_bb = b;
				
				int br = be.intValue("radius",1);
				_brtl = br;
				_brtr = br;
				_brbl = br;
				_brbr = br;
			}
		}
		
		// Side elements then replace the general border for their own side only.
		Border b = createBorder(se,"border-left");
		if(b!=null) {
			_bl = b;
		}
		b = createBorder(se,"border-right");
		if(b!=null) {
			_br = b;
		}
		b = createBorder(se,"border-top");
		if(b!=null) {
			_bt = b;
		}
		b = createBorder(se,"border-bottom");
		if(b!=null) {
			_bb = b;
		}
		
		// Radius overrides go from general to specific: the border element's radius, then
		// border-radius for all corners, then each corner entry. Example: border radius 4 with
		// border-top-left-radius 8 gives 8 top left and 4 elsewhere.
		int br = se.intValue("border-radius",-1);
		if(br!=-1) {
			_brbl = br;
			_brtl = br;
			_brtr = br;
			_brbr = br;
		}
		_brbl = se.doubleValue("border-bottom-left-radius",_brbl);
		_brtl = se.doubleValue("border-top-left-radius",_brtl);
		_brtr = se.doubleValue("border-top-right-radius",_brtr);
		_brbr = se.doubleValue("border-bottom-right-radius",_brbr);
		
		// Padding values are read as ints, with -1 meaning absent, so -1 can't be set from XML.
		// The all-sides padding comes first and side entries then override it. A side entry alone
		// starts from an empty Padding.
		int p = se.intValue("padding",-1);
		if(p!=-1) {			
			_p = new Padding(p);
		}
		p = se.intValue("padding-left",-1);
		if(p!=-1) {
			if(_p==null) {
				_p = new Padding();
			}
			_p.setLeft(p);
		}
		p = se.intValue("padding-right",-1);
		if(p!=-1) {
			if(_p==null) {
				_p = new Padding();
			}
			_p.setRight(p);
		}
		p = se.intValue("padding-top",-1);
		if(p!=-1) {
			if(_p==null) {
				_p = new Padding();
			}
			_p.setTop(p);
		}
		p = se.intValue("padding-bottom",-1);
		if(p!=-1) {
			if(_p==null) {
				_p = new Padding();
			}
			_p.setBottom(p);
		}
		
		// Margins follow the same pattern as padding: the all-sides value first, side entries
		// after, and -1 treated as absent.
		int m = se.intValue("margin",-1);
		if(m!=-1) {			
			_m = new Margins(m);
		}
		m = se.intValue("margin-left",-1);
		if(m!=-1) {
			if(_m==null) {
				_m = new Margins();
			}
			_m.setLeft(m);
		}
		m = se.intValue("margin-right",-1);
		if(m!=-1) {
			if(_m==null) {
				_m = new Margins();
			}
			_m.setRight(m);
		}
		m = se.intValue("margin-top",-1);
		if(m!=-1) {
			if(_m==null) {
				_m = new Margins();
			}
			_m.setTop(m);
		}
		m = se.intValue("margin-bottom",-1);
		if(m!=-1) {
			if(_m==null) {
				_m = new Margins();
			}
			_m.setBottom(m);
		}
	}

	/**
	 * Unknown words give null, which applyAlignment skips.
	 */
	private TextAlignment createTextAlign(String s) {
		if(s==null) {
			return null;
		}

		if(s.equalsIgnoreCase("left")) {
			return TextAlignment.LEFT;
		} else if (s.equalsIgnoreCase("right")) {
			return TextAlignment.RIGHT;
		} else if (s.equalsIgnoreCase("center")) {
			return TextAlignment.CENTER;
		} else if (s.equalsIgnoreCase("justify")) {
			return TextAlignment.JUSTIFY;
		}
		
		return null;
	}
	/**
	 * Accepts nine names, matched ignoring case; there is no plain top or bottom entry, and
	 * anything else gives null.
	 */
	private Pos createVertAlign(String s) {
		if(s==null) {
			return null;
		}
		if(s.equalsIgnoreCase("center")) {
			return Pos.CENTER;
		} else if (s.equalsIgnoreCase("bottom-left")) {
			return Pos.BOTTOM_LEFT;
		} else if (s.equalsIgnoreCase("bottom-right")) {
			return Pos.BOTTOM_RIGHT;
		} else if (s.equalsIgnoreCase("bottom-center")) {
			return Pos.BOTTOM_CENTER;
		} else if (s.equalsIgnoreCase("top-left")) {
			return Pos.TOP_LEFT;
		} else if (s.equalsIgnoreCase("top-right")) {
			return Pos.TOP_RIGHT;
		} else if (s.equalsIgnoreCase("top-center")) {
			return Pos.TOP_CENTER;
		} else if (s.equalsIgnoreCase("center-left")) {
			return Pos.CENTER_LEFT;
		} else if (s.equalsIgnoreCase("center-right")) {
			return Pos.CENTER_RIGHT;
		}
		return null;
	}
	
	/**
	 * Null input gives REGULAR, but an unrecognised word gives null.
	 */
	private FontPosture createFontPosture(String s) {
		if(s==null) {
			return FontPosture.REGULAR;
		}
		FontPosture fs = null;
		if(s.equalsIgnoreCase("normal")) {
			fs = FontPosture.REGULAR;
		} else if(s.equalsIgnoreCase("italic")) {
			fs = FontPosture.ITALIC;
		}
		return fs;
	}

	/**
	 * lighter maps to LIGHT and bolder to EXTRA_BOLD, fixed weights with no reference to any
	 * inherited weight.
	 */
	private FontWeight createFontWeight(String s) {
		if(s==null) {
			return FontWeight.NORMAL;
		}
		FontWeight fw = null;
		if(s.equalsIgnoreCase("normal")) {
			fw = FontWeight.NORMAL;
		} else if(s.equalsIgnoreCase("lighter")) {
			fw = FontWeight.LIGHT;
		} else if(s.equalsIgnoreCase("bold")) {
			fw = FontWeight.BOLD;
		} else if(s.equalsIgnoreCase("bolder")) {
			fw = FontWeight.EXTRA_BOLD;
		}		
		return fw;
	}

	private static Border createBorder(XmlDoc.Element xe,String name) throws Throwable {
		return createBorder(xe.element(name));
	}
	
	/**
	 * Width is read as an int. A style word that isn't recognised leaves the stroke SOLID, and
	 * hidden is treated the same as none.
	 */
	private static Border createBorder(XmlDoc.Element be) throws Throwable {
		if(be==null) {
			return null;
		}
		
		int width = be.intValue("width");
		String style = be.value("style");
		
		Colour c = RGBA.restore("colour", be);
		BorderStrokeStyle bs = BorderStrokeStyle.SOLID;
		if(style!=null) {
			if(style.equalsIgnoreCase("none")) {
				bs = BorderStrokeStyle.NONE;
			} else if (style.equalsIgnoreCase("dashed")) {
				bs = BorderStrokeStyle.DASHED;
			} else if (style.equalsIgnoreCase("dotted")) {
				bs = BorderStrokeStyle.DOTTED;
			} else if (style.equalsIgnoreCase("hidden")) {
				bs = BorderStrokeStyle.NONE;
			} else if (style.equalsIgnoreCase("solid")) {
				bs = BorderStrokeStyle.SOLID;
			}
		}
		return new Border(width,bs,c);
	}

	/**
	 * An unnamed style takes the next number from the shared counter, so the first two unnamed
	 * calls give style_0 and style_1.
	 */
	public static Style create(String name, XmlDoc.Element se) throws Throwable {
		if(name==null) {
			name = "style_"+(_autoNameId++);
		}
		return new Style(name,se);
	}

	@Override
	public Style setFontStyle(FontPosture font) {
		_fontStyle = font;
		markDirty();
		return this;
	}

	@Override
	public Style setTextTransform(TextTransform transform) {
		_textTransform = transform;
		markDirty();
		return this;
	}
	
	/**
	 * Does nothing when either the node or the style is null.
	 */
	public static void apply(Node w,Style s) {
	
		if(s==null || w==null) {
			return;
		}
		
		s.applyTo(w);
	}
}
