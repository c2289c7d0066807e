package arc.gui.form;

import static org.junit.jupiter.api.Assertions.*;

import arc.mf.client.util.StateChangeListener;
import arc.mf.dtype.StringType;

import org.junit.jupiter.api.Test;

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
}
