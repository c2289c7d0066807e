package arc.gui.style;

/**
 * Case transformation of text, as the CSS text-transform property.
 */
public enum TextTransform {
    NONE, CAPITALIZE, UPPERCASE, LOWERCASE
}
