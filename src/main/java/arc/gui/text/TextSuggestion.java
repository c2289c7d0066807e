package arc.gui.text;

/**
 * A completion offered for typed text, with the number of matches it would give (-1 if unknown).
 */
public class TextSuggestion {

    private String _text;
    private long _matches;

    public TextSuggestion(String text, long matches) {
        _text = text;
        _matches = matches;
    }

    public String text() {
        return _text;
    }
}
