/*
 * Tests Form and Field validity and change notification, then several JavaFX form pieces. These
 * are an integer editor given a value beyond the int range, StringType help text, the add and
 * remove icons of a repeatable field, an empty spinner stepped down, and removing a row from an
 * XML form template. Widget code runs on the FX thread through Fx.call, and asynchronous results
 * are waited for with Fx.await.
 */
package arc.gui.form;

import static org.junit.jupiter.api.Assertions.*;

import arc.gui.form.template.XmlFormTemplate;
import arc.gui.jfx.form.item.IntegerTypeFormItem;
import arc.gui.jfx.widget.input.IntegerSpinner;
import arc.gui.jfx.widget.input.NumberBox;
import arc.mf.client.util.StateChangeListener;
import arc.mf.desktop.Fx;
import arc.mf.dtype.LongType;
import arc.mf.dtype.StringType;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

class FormTest {

    @Test
    void mandatoryAndInvalidValuesDecideValidityAsTheFieldsChange() throws Throwable {
        Form f = new Form();
        // The fields differ in their fourth argument, 1 for name and 0 for note, and only name is
        // reported as a missing mandatory field. StringType(3, 10, 10) has the range [3 .. 10], as
        // its help text below shows.
        Field<String> name = f.add(new Field<String>("name", new StringType(3, 10, 10), "The name", 1, 1));
        f.add(new Field<String>("note", StringType.DEFAULT, "A note", 0, 1));
        // A one-element array lets the anonymous listener count notifications.
        int[] told = { 0 };
        f.addChangeListener(new StateChangeListener() {
            public void notifyOfChangeInState() {
                told[0]++;
            }
        });
        assertEquals("mandatory field name is missing a value", f.valid().reasonForIssue());
        f.setAllowMissingMandatory(true);
        assertTrue(f.valid().valid());
        f.setAllowMissingMandatory(false);

        // "ab" has length 2, below the minimum of 3.
        name.setValue("ab"); // too short for [3..10]
        assertFalse(f.valid().valid());
        assertTrue(f.valid().reasonForIssue().startsWith("field name is invalid"));
        name.setValue("abcd");
        assertTrue(f.valid().valid());
        assertTrue(f.changed());
        // Two notifications are expected by this point. Two more come from clearing the value and
        // disabling the field, giving the 4 checked at the end.
        assertEquals(2, told[0]);

        name.setValue(null);
        assertFalse(f.valid().valid());
        name.disable(); // a disabled field does not count
        assertTrue(f.valid().valid());
        assertEquals(4, told[0]);
    }

    @Test
    void aLongFieldTypedBeyondTheIntRangeTakesTheValueAndStaysValid() throws Throwable {
        Field<Long> n = new Field<Long>("n", LongType.DEFAULT, "A number", 0, 1);
        Fx.call(() -> {
            Form f = new Form();
            f.add(n);
            TextField t = ((IntegerSpinner) new IntegerTypeFormItem().create(f, n, null, null)).getEditor();
            // 3000000000 is above Integer.MAX_VALUE (2147483647), so the value has to be kept as a
            // Long.
            t.setText("3000000000");
            // The KEY_TYPED event makes the editor react to the new text as if it had been typed.
            t.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "", "", KeyCode.UNDEFINED, false, false, false, false));
            return null;
        });
        // The field takes the value later, so the test waits for it before comparing.
        Fx.await(() -> n.value() != null);
        assertEquals(Long.valueOf(3000000000L), Fx.call(n::value));
        assertTrue(Fx.call(() -> n.valid().valid()), Fx.call(() -> n.valid().reasonForIssue()));
    }

    @Test
    void aStringTypeSummarisesItsRestrictionsForTheFieldHelp() {
        assertEquals("Range: [3 .. 10], Text: Yes, Case: mixed", new StringType(3, 10, 10).summaryHelpText());
    }

    @Test
    void theRemoveIconOfARepeatableFieldIsOffOnlyAtItsLastOccurrence() throws Throwable {
        List<Node> icons = Fx.call(() -> {
            Form f = new Form();
            f.add(new Field<String>("tag", StringType.DEFAULT, "A tag", 0, 3));
            // The field allows 0 to 3 occurrences and shows one row. With one row, add stays
            // enabled and remove is disabled.
            return new ArrayList<>(f.gui().lookupAll(".image-view"));
        });
        // The row's icons end with add then remove.
        assertFalse(icons.get(icons.size() - 2).isDisable());
        assertTrue(icons.get(icons.size() - 1).isDisable());
    }

    @Test
    void anEmptyIntegerSpinnerSteppedDownTwiceStaysAtItsLowerBound() throws Throwable {
        // The spinner starts without a value. Two decrements must settle at Long.MIN_VALUE, not
        // wrap past it.
        IntegerSpinner s = Fx.call(() -> new IntegerSpinner(NumberBox.Format.SIGNED_INTEGER.filter()));
        Fx.call(() -> {
            s.decrement();
            s.decrement();
            return null;
        });
        assertEquals(Long.valueOf(Long.MIN_VALUE), Fx.call(s::getValue));
    }

    @Test
    void aTemplateRowRemovedTakesItsOwnFieldWithIt() throws Throwable {
        // The template has a label and then one row holding a repeatable author field (at most 5)
        // and its add-remove control.
        XmlDoc.Element t = new XmlDoc().parse("<form><vertical><label>Authors</label><horizontal>"
                + "<field><xelement xpath=\"author\"><definition><element name=\"author\" type=\"string\" max-occurs=\"5\"/>"
                + "</definition></xelement></field><add-remove/></horizontal></vertical></form>");
        Form f = Fx.call(() -> {
            XmlFormTemplate x = new XmlFormTemplate(t);
            Pane rows = (Pane) ((StackPane) x.gui()).getChildren().get(0);
            // The label, then one row: its add-remove box holds remove, then add.
            click(((HBox) ((Pane) rows.getChildren().get(1)).getChildren().get(1)).getChildren().get(1));
            ((Field) x.form().fieldsByName("author").get(0)).setValue("first");
            ((Field) x.form().fieldsByName("author").get(1)).setValue("second");
            click(((HBox) ((Pane) rows.getChildren().get(1)).getChildren().get(1)).getChildren().get(0));
            return x.form();
        });
        List<FormItem> left = Fx.call(() -> f.fieldsByName("author"));
        assertEquals(1, left.size());
        assertEquals("second", Fx.call(() -> left.get(0).value()));
    }

    /**
     * A synthetic primary-button single click.
     */
    static void click(Node n) {
        n.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }
}
