package arc.gui.document;

/**
 * A sheet that adds styles to another: names not found here are looked up in the base sheet.
 */
public class SupplementedTextStyleSheet extends TextStyleSheet {

    private TextStyleSheet _base;

    public SupplementedTextStyleSheet(TextStyleSheet base) {
        _base = base;
    }

    @Override
    public TextStyle style(String name) {
        TextStyle s = super.style(name);
        if (s == null && _base != null) {
            s = _base.style(name);
        }
        return s;
    }
}
