/*
 * Runs the create/upload action for one temporary file on the FX thread, then drives the windows
 * it opens by title. With a collection created with the demo-study model, an entity chooser
 * offering only Subject comes first, then the upload dialog, and the server is polled until the
 * asset exists. The second test types a name already taken in the collection and waits for the
 * Create/upload button to turn disabled. The helpers poll for a window by title and for an enabled
 * button.
 */
package arc.mf.widgets.asset.importers.generic;

import static org.junit.jupiter.api.Assertions.*;

import arc.mf.client.ServerClient;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.Connected;
import arc.mf.desktop.server.Session;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/** "Create/upload" into a collection whose model the server describes: an entity is chosen first. */
class AssetCreateOrImportFileActionTest {

    /**
     * Polls up to 200 times 100 ms, about 20 seconds, reading the window list on the FX thread
     * each time, and returns the first stage whose title matches exactly.
     */
    static Stage window(String title) throws Throwable {
        for (int i = 0; i < 200; i++) {
            Stage s = Fx.call(() -> (Stage) Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle())).findFirst().orElse(null));
            if (s != null) {
                return s;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window '" + title + "'");
    }

    /** Presses the button once it is enabled. */
    static void press(Stage s, String label) throws Throwable {
        for (int i = 0; i < 200; i++) {
            // Fires each enabled button with that label. The filter leaves the stream's size
            // unknown, so count has to run peek and the press happens; the helper returns once at
            // least one button was fired.
            if (Fx.call(() -> s.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                    .filter(b -> label.equals(b.getText()) && !b.isDisabled()).peek(Button::fire).count() > 0)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no enabled button '" + label + "'");
    }

    static boolean exists(String path) throws Throwable {
        ServerClient.Connection cxn = Session.connection();
        try {
            // The id is given as path= followed by the path, so the check is by path and not by
            // numeric id.
            return cxn.execute("asset.exists", "<id>path=" + path + "</id>").booleanValue("exists");
        } finally {
            cxn.close();
        }
    }

    @Test
    void modelCollectionOffersItsEntitiesThenUploadsThere() throws Throwable {
        Connected.init();
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException started) {
        }
        String ns = "/test-create-model-" + System.nanoTime();
        ServerClient.Connection cxn = Session.connection();
        // The collection is created with the demo-study model, the case where an entity must be
        // chosen before uploading.
        cxn.execute("asset.namespace.create", "<namespace>" + ns + "</namespace><model>demo-study</model>");
        cxn.close();
        File f = Files.writeString(Files.createTempDirectory("m").resolve("s.txt"), "sample").toFile();

        Platform.runLater(() -> {
            try {
                new AssetCreateOrImportFileAction(null, new NamespaceRef(ns), null, List.of(f), new FormLayoutProvider(null))
                        .execute();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        Stage select = window("Select Entity");
        // Selects the first entity and returns every offered item as text, which must be exactly
        // Subject.
        assertEquals(List.of("Subject"), Fx.call(() -> {
            ComboBox<?> cb = (ComboBox<?>) select.getScene().getRoot().lookup(".combo-box");
            cb.getSelectionModel().select(0);
            return cb.getItems().stream().map(String::valueOf).toList();
        }));
        press(select, "Select");
        press(window("Create/upload asset(s) in namespace " + ns), "Create/upload");
        // The upload finishes after the dialog closes, so the server is polled for up to about 10
        // seconds.
        for (int i = 0; i < 100 && !exists(ns + "/s.txt"); i++) {
            Thread.sleep(100);
        }
        assertTrue(exists(ns + "/s.txt"));
    }

    @Test
    void aNameAlreadyTakenDisablesTheAction() throws Throwable {
        Connected.init();
        String ns = "/test-create-name-" + System.nanoTime();
        ServerClient.Connection cxn = Session.connection();
        cxn.execute("asset.namespace.create", "<namespace>" + ns + "</namespace>");
        cxn.execute("asset.create", "<namespace>" + ns + "</namespace><name>taken.txt</name>");
        cxn.close();
        File f = Files.writeString(Files.createTempDirectory("n").resolve("n.txt"), "new").toFile();
        Platform.runLater(() -> {
            try {
                // Here no form layout provider is given, unlike the model case above.
                new AssetCreateOrImportFileAction(null, new NamespaceRef(ns), null, List.of(f), null).execute();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        Stage s = window("Create/upload asset(s) in namespace " + ns);
        Fx.call(() -> {
            ((TextField) s.getScene().getRoot().lookup(".text-field")).setText("taken.txt");
            return null;
        });
        Fx.Work<Boolean> disabled = () -> s.getScene().getRoot().lookupAll(".button").stream()
                .anyMatch(b -> "Create/upload".equals(((Button) b).getText()) && b.isDisabled());
        // The button may turn disabled only after the name is checked, so the test polls for up to
        // about 10 seconds.
        for (int i = 0; i < 100 && !Fx.call(disabled); i++) {
            Thread.sleep(100);
        }
        assertTrue(Fx.call(disabled));
        // Hides the dialog so it is not left open.
        Platform.runLater(s::hide);
    }
}
