/*
 * Static helpers apply font family, size, weight, posture, underline, colour and alignment to
 * JavaFX Text, Label and TextInputControl nodes. The font setters each replace the node's whole
 * Font, so one call discards what an earlier one set; set(...) builds family, size, weight and
 * posture into a single Font to avoid that. The Object and Node overloads choose a typed overload
 * by instanceof at run time, unwrapping a HasStylableText to its stylable() target where that
 * branch exists. Null targets and unmatched types are ignored without error.
 */
package arc.gui.jfx.widget.util;

import arc.gui.jfx.colour.Colour;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class TextUtil
{
    /**
     * Font.font(family) uses JavaFX's default size, so any size, weight or posture set before is
     * reset.
     */
    public static void setFamily(Text t, String s)
    {
        if (t != null) {
            t.setFont(Font.font(s));
        }
    }

    public static void setFamily(TextInputControl t, String s)
    {
        if (t != null) {
            t.setFont(Font.font(s));
        }
    }

    public static void setFamily(Label t, String s)
    {
        if (t != null) {
            t.setFont(Font.font(s));
        }
    }

    /**
     * A HasStylableText is checked first so that its stylable() target gets the font rather than
     * the wrapper itself.
     */
    public static void setFamily(Object t, String s)
    {
        if (t == null) {
            return;
        }

        if (t instanceof HasStylableText) {
            setFamily(((HasStylableText)t).stylable(), s);
            return;
        }

        if (t instanceof Text) {
            setFamily ((Text)t, s);
            return;
        }

        if (t instanceof TextInputControl) {
            setFamily((TextInputControl)t, s);
            return;
        }

        if (t instanceof Label) {
            setFamily ((Label)t, s);
            return;
        }
    }

    /**
     * new Font(size) uses the default family at regular weight and posture, so setBold followed by
     * setSize(t, 14) gives a regular 14-point font.
     */
    public static void setSize(Text t, double s)
    {
        if (t != null) {
            t.setFont(new Font(s));
        }
    }


    public static void setSize(TextInputControl t, double s)
    {
        if (t != null) {
            t.setFont(new Font(s));
        }
    }

    /**
     * Named setFontSize rather than setSize; the Object overload calls it for a Label.
     */
    public static void setFontSize(Label t, double s)
    {
        if (t != null) {
            t.setFont(new Font(s));
        }
    }

    public static void setSize(Object t, double s)
    {
        if (t == null) {
            return;
        }

        if (t instanceof HasStylableText) {
            setSize(((HasStylableText)t).stylable(), s);
            return;
        }

        if (t instanceof Text) {
            setSize ((Text)t, s);
            return;
        }

        if (t instanceof TextInputControl) {
            setSize((TextInputControl)t, s);
            return;
        }

        if (t instanceof Label) {
            setFontSize ((Label)t, s);
            return;
        }
    }

    public static void setBold(Text t)
    {
        setWeight(t, FontWeight.BOLD);
    }

    public static void setBold(Label t)
    {
        setWeight(t, FontWeight.BOLD);
    }

    public static void setBold(TextInputControl t)
    {
        setWeight(t, FontWeight.BOLD);
    }

    /**
     * A null family and a negative size make Font.font fall back to JavaFX's default family and
     * size, so only the weight is kept and posture returns to regular.
     */
    public static void setWeight(Text t, FontWeight w)
    {
        if (t != null) {
            t.setFont(Font.font(null, w, -1));
        }
    }

    public static void setWeight(TextInputControl t, FontWeight w)
    {
        if (t != null) {
            t.setFont(Font.font(null, w, -1));
        }
    }

    public static void setWeight(Label t, FontWeight w)
    {
        if (t != null) {
            t.setFont(Font.font(null, w, -1));
        }
    }

    /**
     * Unlike setWeight(Node), this does not unwrap HasStylableText, so a wrapper that is not
     * itself a Text, TextInputControl or Label is ignored.
     */
    public static void setBold(Object t)
    {
        if (t == null) {
            return;
        }

        if (t instanceof Text) {
            setBold ((Text)t);
            return;
        }

        if (t instanceof TextInputControl) {
            setBold ((TextInputControl)t);
            return;
        }

        if (t instanceof Label) {
            setBold ((Label)t);
            return;
        }
    }

    /**
     * Replaces the font with a default-family, default-size italic one at normal weight, so
     * setBold followed by setItalic leaves the text italic but not bold.
     */
    public static void setItalic(Text t)
    {
        if (t != null) {
            t.setFont (Font.font(null, FontPosture.ITALIC, -1));
        }

        setPosture(t, FontPosture.ITALIC);
    }

    public static void setItalic(Label t)
    {
        if (t != null) {
            t.setFont (Font.font(null, FontPosture.ITALIC, -1));
        }

        setPosture(t, FontPosture.ITALIC);
    }

    public static void setItalic(TextInputControl t)
    {
        if (t != null) {
            t.setFont (Font.font(null, FontPosture.ITALIC, -1));
        }

        setPosture(t, FontPosture.ITALIC);
    }

    public static void setPosture(TextInputControl t, FontPosture p)
    {
        if (t != null) {
            t.setFont (Font.font(null, p, -1));
        }
    }

    public static void setPosture(Label t, FontPosture p)
    {
        if (t != null) {
            t.setFont (Font.font(null, p, -1));
        }
    }

    public static void setPosture(Text t, FontPosture p)
    {
        if (t != null) {
            t.setFont (Font.font(null, p, -1));
        }
    }

    /**
     * Like setBold(Object), HasStylableText wrappers are not unwrapped here.
     */
    public static void setItalic(Object t)
    {
        if (t == null) {
            return;
        }

        if (t instanceof Text) {
            setItalic ((Text)t);
            return;
        }

        if (t instanceof TextInputControl) {
            setItalic ((TextInputControl)t);
            return;
        }

        if (t instanceof Label) {
            setItalic ((Label)t);
            return;
        }
    }

    /**
     * Underline is a property of its own, not part of the Font, so later font setters leave it in
     * place.
     */
    public static void setUnderline(Text t)
    {
        if (t != null) {
            t.setUnderline(true);
        }
    }

    public static void setUnderline(Label t)
    {
        if (t != null) {
            t.setUnderline(true);
        }
    }

    /**
     * Only Text and Label are handled; a TextInputControl or a HasStylableText wrapper is left
     * unchanged.
     */
    public static void setUnderline(Object t)
    {
        if (t == null) {
            return;
        }

        if (t instanceof Text) {
            setUnderline ((Text)t);
            return;
        }

        if (t instanceof Label) {
            setUnderline((Label)t);
            return;
        }
    }

    /**
     * Text, Label and TextInputControl share no subclass relation, so the order of these checks
     * does not change which branch a node takes.
     */
    public static void setPosture(Object w, FontPosture p)
    {
        if (w == null) {
            return;
        }

        if (w instanceof HasStylableText) {
            setPosture(((HasStylableText)w).stylable(), p);
            return;
        }

        if (w instanceof TextInputControl) {
            setPosture ((TextInputControl)w, p);
            return;
        }

        if (w instanceof Label) {
            setPosture((Label)w, p);
            return;
        }

        if (w instanceof Text) {
            setPosture ((Text)w, p);
            return;
        }
    }

    /**
     * Takes a Node, so a HasStylableText reaches its branch only when the implementing class is
     * also a Node.
     */
    public static void setWeight(Node w, FontWeight weight)
    {
        if (w == null) {
            return;
        }

        if (w instanceof HasStylableText) {
            setWeight(((HasStylableText)w).stylable(), weight);
            return;
        }

        if (w instanceof Text) {
            setWeight ((Text)w, weight);
            return;
        }

        if (w instanceof TextInputControl) {
            setWeight ((TextInputControl)w, weight);
            return;
        }

        if (w instanceof Label) {
            setWeight((Label) w, weight);
            return;
        }
    }

    /**
     * One Font carries all four attributes, so none resets another; a null colour leaves the
     * current fill as it is.
     */
    public static void set(Text w,
                           String family, double size, FontWeight weight,
                           FontPosture posture, Colour colour)
    {
        if (w == null) {
            return;
        }

        w.setFont(Font.font(family, weight, posture, size));

        if (colour != null) {
            w.setFill(colour.paint());
        }
    }

    public static void set(Text w,
                           String family, double size, FontWeight weight,
                           FontPosture posture, Paint colour)
    {
        if (w == null) {
            return;
        }

        w.setFont(Font.font(family, weight, posture, size));

        if (colour != null) {
            w.setFill(colour);
        }
    }

    /**
     * A Label's colour goes through setTextFill, where Text uses setFill.
     */
    public static void set(Label w,
                           String family, double size, FontWeight weight,
                           FontPosture posture, Colour colour)
    {
        if (w == null) {
            return;
        }

        w.setFont(Font.font(family, weight, posture, size));

        if (colour != null) {
            w.setTextFill(colour.paint());
        }
    }

    /**
     * c must be non-null because paint() is called before any check; a null w is handled by the
     * Paint overload.
     */
    public static void setColour(Node w, Colour c)
    {
        TextUtil.setColour(w, c.paint());
    }


    /**
     * Lets a reference typed only as HasStylableText be coloured; the static type of stylable()
     * decides which overload runs.
     */
    public static void setColour(HasStylableText w, Paint c)
    {
        if (w == null) {
            return;
        }

        TextUtil.setColour(w.stylable(), c);
    }

    /**
     * TextInputControl and any other node type are left uncoloured.
     */
    public static void setColour(Node w, Paint c)
    {
        if (w == null) {
            return;
        }

        if (w instanceof HasStylableText) {
            TextUtil.setColour(((HasStylableText)w).stylable(), c);
            return;
        }

        if (w instanceof Text) {
            ((Text)w).setFill(c);
            return;
        }

        if (w instanceof Label) {
            ((Label)w).setTextFill(c);
            return;
        }
    }

    /**
     * Only the font is applied to the control.
     */
    public static void set(TextInputControl w,
                           String family, double size, FontWeight weight,
                           FontPosture posture, Colour colour)
    {
        if (w == null) {
            return;
        }

        w.setFont(Font.font(family, weight, posture, size));
    }

    /**
     * Dispatches to the typed set overloads, so the colour reaches only Text and Label targets.
     */
    public static void set(Node w,
                           String family, double size, FontWeight weight,
                           FontPosture style, Colour colour)
    {
        if (w == null) {
            return;
        }

        if (w instanceof HasStylableText) {
            set(((HasStylableText)w).stylable(), family, size, weight, style, colour);
            return;
        }

        if (w instanceof Text) {
            set ((Text)w, family, size, weight, style, colour);
            return;
        }

        if (w instanceof TextInputControl) {
            set ((TextInputControl)w, family, size, weight, style, colour);
            return;
        }

        if (w instanceof Label) {
            set((Label)w, family, size, weight, style, colour);
            return;
        }
    }

    /**
     * TextAlignment arranges the lines of multi-line text relative to each other; it does not move
     * the node within its parent.
     */
    public static void setAlignment(Text w, TextAlignment a)
    {
        if (w == null) {
            return;
        }

        w.setTextAlignment(a);
    }

    public static void setAlignment(Label w, TextAlignment a)
    {
        if (w == null) {
            return;
        }

        w.setTextAlignment(a);
    }

    /**
     * TextInputControl has no branch here and is left unchanged.
     */
    public static void setAlignment(Node w, TextAlignment a)
    {
        if (w == null) {
            return;
        }

        if (w instanceof HasStylableText) {
            setAlignment(((HasStylableText)w).stylable(), a);
            return;
        }

        if (w instanceof Label) {
            setAlignment((Label)w, a);
            return;
        }

        if (w instanceof Text) {
            setAlignment ((Text)w, a);
            return;
        }
    }
}
