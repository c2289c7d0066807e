/*
 * Creates a collection, builds a drop handler over a tree node for it and checks the reason it
 * gives for dropping a file. The file is then dropped onto a pane in a shown stage on the FX
 * thread. The drop check must allow it, and the test waits for the Create/upload dialog titled
 * with that collection before hiding every window.
 */
package arc.mf.widgets.asset.importers.generic;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import arc.gui.jfx.dnd.DropCheck;
import arc.mf.client.util.Fuzzy;
import arc.mf.desktop.server.Connected;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.asset.namespace.NamespaceTreeRef;
import arc.mf.widgets.asset.importers.FileImporterRegistry;
import arc.mf.widgets.asset.namespace.NamespaceDropHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/** Files dropped from the desktop onto a collection open the Create/upload dialog. */
class GenericFileImporterTest {

    @Test
    void filesDroppedOnACollectionOpenTheUploadDialog() throws Throwable {
        Connected.init();
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException started) {
        }
        // The importer registry is initialized before the handler is asked about the file.
        FileImporterRegistry.initialize();
        String base = "/test-drop-files-" + System.nanoTime();
        CompletableFuture<NamespaceRef> made = new CompletableFuture<>();
        new Namespace(base, null).create(made::complete);
        made.get(20, SECONDS);
        File f = Files.writeString(Files.createTempDirectory("drop").resolve("d.txt"), "dropped").toFile();
        // The node is built straight from a tree ref to the collection, with both flags Fuzzy.NO
        // and a null last argument, and is the only drop target.
        NamespaceTreeNode node = new NamespaceTreeNode(new NamespaceTreeRef(base), false, Fuzzy.NO, Fuzzy.NO, null);
        NamespaceDropHandler h = new NamespaceDropHandler(List.of(node));
        assertEquals("Import file into collection: " + base, h.checkCanDrop(f).why());

        CompletableFuture<DropCheck> dropped = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                Pane target = new Pane();
                Stage s = new Stage();
                s.setScene(new Scene(target, 100, 100));
                s.show();
                // The drop reports its check through the callback; any throwable fails the future
                // so the test stops at once.
                h.drop(target, List.of(f), dropped::complete);
            } catch (Throwable t) {
                dropped.completeExceptionally(t);
            }
        });
        assertTrue(dropped.get(20, SECONDS).canDrop().yes());
        String title = "Create/upload asset(s) in namespace " + base;
        // The dialog opens after the drop returns, so the test polls for it for up to about 10
        // seconds.
        for (int i = 0; i < 100 && !shown(title); i++) {
            Thread.sleep(100);
        }
        assertTrue(shown(title));
        // The window list is copied first because hiding a window changes the list being iterated.
        Platform.runLater(() -> List.copyOf(Window.getWindows()).forEach(Window::hide));
    }

    /**
     * Reads the window list on the FX thread and waits up to 20 seconds for the answer.
     */
    static boolean shown(String title) throws Exception {
        CompletableFuture<Boolean> r = new CompletableFuture<>();
        Platform.runLater(() -> r.complete(Window.getWindows().stream()
                .anyMatch(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()))));
        return r.get(20, SECONDS);
    }
}
