/*
 * Holds cell styling read from an XML element (font name, style, weight, size, background and
 * foreground colours) plus a width, and applies it to text. dynamicFormatSpec packs each present
 * setting into a DynamicFormatSpecification, with this object as its cell formatter. format turns
 * a collection of such name/value pairs into a styled Label. That Label is wrapped in a coloured
 * HBox when a background is given.
 */
package arc.gui.jfx.widget.format;

import arc.gui.jfx.colour.NiceColours;
import arc.mf.widgets.asset.query.DynamicFormatSpecification;
import arc.mf.widgets.asset.query.DynamicWidgetFormatter;
import arc.xml.XmlDoc;

import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public class SummaryFormat implements DynamicFormatSpecification.CellFormatter {
    private String _fontName;
    private String _fontWeight;
    private String _fontStyle;
    private String _fontSize;
    private String _backgroundColour;
    private String _foregroundColour;
    private int _width;

    public SummaryFormat(XmlDoc.Element xe) throws Throwable {

        _fontName = xe.value("font-name");
        _fontStyle = xe.value("font-style");
        _fontWeight = xe.value("font-weight");
        _fontSize = xe.value("font-size");
        _backgroundColour = xe.value("background-colour");
        _foregroundColour = xe.value("foreground-colour");
        // Width is -1 when the element has no width value.
        _width = xe.intValue("width", -1);
    }

    /**
     * Only non-null settings are added, under the same names that format matches on.
     */
    public DynamicFormatSpecification dynamicFormatSpec() {

        DynamicFormatSpecification df = new DynamicFormatSpecification(this);
        if (_fontName != null) {
            df.addCellFormatSpec("font-name", _fontName);
        }
        if (_fontStyle != null) {
            df.addCellFormatSpec("font-style", _fontStyle);
        }
        if (_fontWeight != null) {
            df.addCellFormatSpec("font-weight", _fontWeight);
        }
        if (_fontSize != null) {
            df.addCellFormatSpec("font-size", _fontSize);
        }
        if (_backgroundColour != null) {
            df.addCellFormatSpec("background-colour", _backgroundColour);
        }
        if (_foregroundColour != null) {
            df.addCellFormatSpec("foreground-colour", _foregroundColour);
        }
        return df;
    }

    public int width() {

        return _width;
    }

    public static SummaryFormat makeFormat(XmlDoc.Element xe) throws Throwable {

        // A null element yields null rather than a format.
        if (xe == null) {
            return null;
        }
        return new SummaryFormat(xe);
    }

    @Override
    public Node format(String data, Collection<DynamicWidgetFormatter.CellFormat> formats) {

        // Null data gives no node at all, while null formats give an unstyled Label.
        if (data == null) {
            return null;
        }
        Label l = new Label(data);
        if (formats == null) {
            return l;
        }
        String fn = null;
        // Any setting not supplied by formats stays null, or -1 (default size) for the size, when
        // passed to Font.font below.
        int fs = -1;
        String fp = null;
        String fw = null;
        BackgroundFill bg = null;
        for (DynamicWidgetFormatter.CellFormat f : formats) {
            String v = f.value();
            String n = f.name();
            if (n.equals("font-name")) {
                fn = v;
                continue;
            }
            if (n.equals("font-size")) {
                // The size must be an integer string, since Integer.parseInt throws
                // NumberFormatException otherwise.
                fs = Integer.parseInt(v);
                continue;
            }
            if (n.equals("font-weight")) {
                fw = v;
                continue;
            }
            if (n.equals("font-style")) {
                fp = v;
                continue;
            }
            // The foreground colour is applied to the Label at once, while the background is kept
            // as a fill for later; names not matched here are ignored.
            if (n.equals("foreground-colour")) {
                l.setTextFill(NiceColours.parseHTML(v));
            }
            if (n.equals("background-colour")) {
                // Null radii and insets give a square fill covering the whole region.
                bg = new BackgroundFill(NiceColours.parseHTML(v), null, null);
            }

        }
        // findByName returns null for a missing or unknown name. Font.font then uses the default
        // family, normal weight and regular posture for null arguments, and the default size for
        // the negative size.
        FontPosture afp = FontPosture.findByName(fp);
        FontWeight afw = FontWeight.findByName(fw);
        Font af = Font.font(fn, afw, afp, fs);
        if (af != null) {
            l.setFont(af);
        }
        // The background fill is placed on an HBox wrapping the Label, and that HBox is returned
        // instead of the Label.
        if (bg != null) {
            HBox bx = new HBox(l);
            bx.setBackground(new Background(bg));
            return bx;
        }
        return l;
    }

}
