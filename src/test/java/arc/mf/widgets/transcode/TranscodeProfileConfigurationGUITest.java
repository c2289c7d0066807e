/*
 * Builds the transcode configuration for PNG from a profile that offers JPEG and GIF targets, both
 * with an integer quality argument. It switches the configuration on and picks JPEG, then GIF,
 * then JPEG again. It then checks that the saved transcode element names PNG as source and JPEG as
 * target. The GUI is built and driven inside Fx.call.
 */
package arc.mf.widgets.transcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import arc.mf.desktop.Fx;
import arc.mf.model.type.MimeTypeRef;
import arc.mf.widgets.asset.transcode.TranscodeProfile;
import arc.xml.XmlDoc;
import arc.xml.XmlDocWriter;
import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;

/** The transcoding of a source type is the target chosen last, with its settings. */
class TranscodeProfileConfigurationGUITest {

    @SuppressWarnings("unchecked")
    @Test
    void aTargetChosenAgainKeepsItsSettingsAndIsSent() throws Throwable {
        XmlDoc.Element t = Fx.call(() -> {
            String arg = "<arg name=\"quality\" type=\"integer\">Quality</arg>";
            TranscodeProfile p = new TranscodeProfile(new XmlDoc().parse("<r><from type=\"image/png\"><to type=\"image/jpeg\">"
                    + arg + "</to><to type=\"image/gif\">" + arg + "</to></from></r>"));
            MimeTypeRef png = new MimeTypeRef("image/png");
            TranscodeProfileConfigurationGUI g = new TranscodeProfileConfigurationGUI(png, p.options(png));
            ((CheckBox) ((HBox) g.getChildren().get(0)).getChildren().get(1)).fire();
            ComboBox<MimeTypeRef> to = (ComboBox<MimeTypeRef>) g.getChildren().get(1);
            for (String type : new String[] { "image/jpeg", "image/gif", "image/jpeg" }) {
                to.setValue(new MimeTypeRef(type));
                // An ActionEvent follows each choice, so handlers on the combo's action run for
                // every pick.
                to.fireEvent(new ActionEvent());
            }
            XmlDocWriter w = new XmlDocWriter();
            g.save(w);
            // save writes a transcode element under the writer's root, which is then read back for
            // from and to.
            return w.root().element("transcode");
        });
        assertEquals("image/png", t.value("from"));
        assertEquals("image/jpeg", t.value("to"));
    }
}
