package arc.gui.form;

import static org.junit.jupiter.api.Assertions.*;

import arc.gui.jfx.form.item.IntegerTypeFormItem;
import arc.gui.jfx.widget.input.IntegerSpinner;
import arc.mf.client.util.StateChangeListener;
import arc.mf.desktop.Fx;
import arc.mf.dtype.LongType;
import arc.mf.dtype.StringType;

import org.junit.jupiter.api.Test;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

class FormTest {

    @Test
    void mandatoryAndInvalidValuesDecideValidityAsTheFieldsChange() throws Throwable {
        Form f = new Form();
        Field<String> name = f.add(new Field<String>("name", new StringType(3, 10, 10), "The name", 1, 1));
        f.add(new Field<String>("note", StringType.DEFAULT, "A note", 0, 1));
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

        name.setValue("ab"); // too short for [3..10]
        assertFalse(f.valid().valid());
        assertTrue(f.valid().reasonForIssue().startsWith("field name is invalid"));
        name.setValue("abcd");
        assertTrue(f.valid().valid());
        assertTrue(f.changed());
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
            t.setText("3000000000");
            t.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "", "", KeyCode.UNDEFINED, false, false, false, false));
            return null;
        });
        Fx.await(() -> n.value() != null);
        assertEquals(Long.valueOf(3000000000L), Fx.call(n::value));
        assertTrue(Fx.call(() -> n.valid().valid()), Fx.call(() -> n.valid().reasonForIssue()));
    }
}
