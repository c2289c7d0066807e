package arc.gui.style;

import arc.gui.image.Image;
import arc.gui.jfx.colour.Colour;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

/**
 * Interface indicating a GUIComponent uses a Style. Style can be queried or set.
 *
 */
public interface HasStyle {
	/**
	 * Gets the foreground colour.
	 * @return
	 * The colour.
	 */
	public Colour foregroundColour();
	
	/**
	 * Sets the foreground colour.
	 * @param colour
	 * The foreground colour.
	 * @return
	 * Object.
	 */
	public HasStyle setForegroundColour(Colour colour);
	
	/**
	 * Gets the background colour.
	 * @return
	 * The colour.
	 */
	public Colour backgroundColour();
	
	/**
	 * Sets the background colour.
	 * @param colour
	 * Colour to use.
	 * @return
	 * Object.
	 */
	public HasStyle setBackgroundColour(Colour colour);
	
	/**
	 * Gets the font size.
	 * @return
	 * The size.
	 */
	public double fontSize();
	
	/**
	 * Sets the font size.
	 * @param size
	 * Size to use.
	 * @return
	 * Object.
	 */
	public HasStyle setFontSize(int size);
	
	/**
	 * fontSize returns a double while setFontSize takes an int, so fractional sizes can be read
	 * but not set here.
	 */
	public String fontFamily();
	public HasStyle setFontFamily(String family);
	
	/**
	 * Style and weight use the JavaFX FontPosture and FontWeight types.
	 */
	public FontPosture fontStyle();
	public HasStyle setFontStyle(FontPosture style);
	
	public FontWeight fontWeight();
	public HasStyle setFontWeight(FontWeight weight);
	
	/**
	 * Text transform can be set but has no getter in this interface.
	 */
	public HasStyle setTextTransform(TextTransform transform);
	public HasStyle setLineHeight(double height);
	public double lineHeight();
	
	/*
     * Get borders.
     */
	public Border    borderTop();
	public Border    borderBottom();
	public Border    borderLeft();
	public Border    borderRight();
	
	/**
	 * Per-side border widths as plain numbers, beside the Border objects returned above.
	 */
	public double borderTopWidth();
	public double borderBottomWidth();
	public double borderLeftWidth();
	public double borderRightWidth();
    
    /**
     * Sets all border properties. 
     * @param width
     * @param colour
     */
    public HasStyle setBorder(double width,Colour colour);
    
    /**
     * Sets all border properties.
     * @param width
     * @param style
     * @param colour
     */
    public HasStyle setBorder(double width,BorderStrokeStyle style,Colour colour);
    
    /**
     * Takes only a colour; the per-side setters below take width, stroke style and colour
     * together.
     */
    public HasStyle setBorderColour(Colour colour);
    public HasStyle setBorderLeft(double width,BorderStrokeStyle style,Colour colour);
    public HasStyle setBorderRight(double width,BorderStrokeStyle style,Colour colour);
    public HasStyle setBorderTop(double width,BorderStrokeStyle style,Colour colour);
    public HasStyle setBorderBottom(double width,BorderStrokeStyle style,Colour colour);
    
    /**
     * Borders can be removed as a whole or one side at a time.
     */
    public HasStyle removeBorder();
    public HasStyle removeBorderLeft();
    public HasStyle removeBorderRight();
    public HasStyle removeBorderTop();
    public HasStyle removeBorderBottom();
    
      /*
     * Border Radius (i.e. rounded corners)
     */
    public double borderRadiusTopLeft();
    public double borderRadiusTopRight();
    public double borderRadiusBottomLeft();
    public double borderRadiusBottomRight();
    
    /**
     * Set all corner radiuses to a uniform value.
     * @param radius
     * @return
     */
    public HasStyle setBorderRadius(double radius);
    
    /**
     * Each corner can be set on its own, besides the uniform setBorderRadius above.
     */
    public HasStyle setBorderRadiusTopLeft(double radius);
    public HasStyle setBorderRadiusTopRight(double radius);
    public HasStyle setBorderRadiusBottomLeft(double radius);
    public HasStyle setBorderRadiusBottomRight(double radius);
    
    /*
     * Margins
     */
    public HasStyle setMargin(double margin);
    /**
     * Margins and padding follow one pattern: a one-value setter, then per-side setters and
     * getters.
     */
    public HasStyle setMarginTop(double margin);
    public HasStyle setMarginBottom(double margin);
    public HasStyle setMarginLeft(double margin);
    public HasStyle setMarginRight(double margin);
    public double   marginTop();
    public double   marginBottom();
    public double   marginLeft();
    public double   marginRight();
    
    /*
     * Padding
     */
    public HasStyle setPadding(double padding);
    public HasStyle setPaddingTop(double padding);
    public HasStyle setPaddingBottom(double padding);
    public HasStyle setPaddingLeft(double padding);
    public HasStyle setPaddingRight(double padding);
    public double   paddingTop();
    public double   paddingBottom();
    public double   paddingLeft();
    public double   paddingRight();
    
    /*
     * Opacity
     */
    public double opacity(); 
    /**
     * This interface states no range for opacity.
     */
    public HasStyle setOpacity(double opacity);
    
       
    /*
     * Background Image
     */
    public Image backgroundImage();
    /**
     * Uses arc.gui.image.Image, not the JavaFX image class.
     */
    public HasStyle setBackgroundImage(Image image);
    
    /*
     * Box Shadow.
     */
    public HasStyle setBoxShadow(double hoffset,double voffset,double blurDistance,double spread,Colour colour);
    /**
     * A BoxShadow may carry a second, inset shadow set through withInset.
     */
    public HasStyle setBoxShadow(BoxShadow shadow);    
    public HasStyle removeBoxShadow();
    
    /**
     * Turn on/off word wrap.
     * @param wrap
     * @return
     */
	public HasStyle setWordWrap(boolean wrap);
    
    /**
     * Set word breaking settings.
     * @param wb
     * @return
     */
	public HasStyle setWordBreak(WordBreak wb);
    
    /**
     * Sets the cursor to use when hovering over the component,
     * @param cursor
     * The mouse cursor to use.
     * @return
     * The object.
     */
	public HasStyle setCursor(Cursor cursor);
    
    /**
     * Sets the alignment of text horizontally.
     * @param align
     * @return
     */
	public HasStyle setTextAlign(TextAlignment align);
    
    /**
     * Sets the alignment of text vertically.
     * @param alignment
     * @return
     */
	public HasStyle setVerticalAlign(Pos alignment);
    
}
