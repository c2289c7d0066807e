/*
 * Provides a pageable, ordered set of text suggestions fetched from a service and filtered by a
 * text value held in the instance. Changing the text through setText resets the inherited set, so
 * the next resolve fetches again. Paging arguments and the text go into each request. Each
 * returned text element becomes a TextSuggestion carrying its match count.
 */
package arc.mf.model.text;

import arc.gui.text.TextSuggestion;
import arc.mf.object.OrderedSetRef;
import arc.utils.ObjectUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public abstract class TextSuggestSetRef extends OrderedSetRef<TextSuggestion> {

    private String _text;

    public TextSuggestSetRef() {
        this._text = null;
    }

    public static final String[] OBJECT_NAMES = new String[] { "text" };

    public static final String REFERENT_TYPE_NAME = "Text Suggestion";

    /**
     * The set is reset only when the new value differs, so setting the same text again keeps the
     * suggestions already fetched.
     */
    public void setText(String text) {
        if (!ObjectUtil.equals(_text, text)) {
            super.reset();
            _text = text;
        }
    }

    @Override
    protected boolean contains(XmlDoc.Element xe, TextSuggestion entry) throws Throwable {

        return false;
    }

    @Override
    protected void containsServiceArgs(XmlStringWriter w, TextSuggestion entry) {

    }

    @Override
    protected String containsServiceName() {

        return null;
    }

    @Override
    protected TextSuggestion instantiate(XmlDoc.Element xe) throws Throwable {

        // The element's value is the suggestion text; a missing matches attribute yields -1.
        return new TextSuggestion(xe.value(), xe.longValue("@matches", -1));
    }

    @Override
    protected String[] objectElementNames() {

        return OBJECT_NAMES;
    }

    @Override
    protected String referentTypeName() {

        return REFERENT_TYPE_NAME;
    }

    @Override
    public boolean supportsPaging() {

        return true;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count) throws Throwable {

        // The service index is one-based.
        w.add("idx", start + 1);
        w.add("size", size);
        // The count flag is written only when true, so it is absent from the request otherwise.
        if (count) {
            w.add("count", count);
        }
        // With no text set, no text filter is sent at all.
        if (_text != null) {
            w.add("text", _text);
        }
    }

    @Override
    protected long total(XmlDoc.Element xe) throws Throwable {

        // A response without a total element counts as zero.
        return xe.longValue("total", 0);
    }

}
