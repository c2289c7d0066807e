package arc.gui.document;

/**
 * A document styled from a given style sheet rather than the default one.
 */
public class StyledDocument extends Document {

    private TextStyleSheet _ss;

    public StyledDocument(TextStyleSheet ss) {
        super(ss.style(STYLE_NAMES));
        _ss = ss;
    }
}
