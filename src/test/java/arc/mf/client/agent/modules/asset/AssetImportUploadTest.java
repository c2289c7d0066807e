/*
 * Uploads local folders and files into a new collection made once for the class, then reads the
 * resulting assets back from the server. upload wraps the paths, turns on importing empty folders
 * and runs the import to the end on the calling thread. get fetches an asset's description by an
 * id expression. One test checks that a folder tree becomes collections and assets with the right
 * type, size and checksum; the other checks that a repeated name is flagged by the import entry
 * and refused by the server.
 */
package arc.mf.client.agent.modules.asset;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import arc.mf.client.ServerClient;
import arc.mf.client.agent.task.Task;
import arc.mf.client.file.LocalFile;
import arc.mf.client.file.LocalOSFile;
import arc.mf.desktop.server.Connected;
import arc.mf.desktop.server.Session;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.task.AssetImportControls;
import arc.mf.widgets.asset.importers.generic.ImportEntry;
import arc.xml.XmlDoc;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.CRC32;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Upload local files and folders into a collection ("Create/upload"). */
class AssetImportUploadTest {

    /**
     * Path of the collection that every test uploads into, made distinct per run with nanoTime.
     */
    static String base;

    @BeforeAll
    static void collection() throws Throwable {
        // Signs in and loads service access before anything touches the server.
        Connected.init();
        base = "/test-upload-" + System.nanoTime();
        CompletableFuture<NamespaceRef> f = new CompletableFuture<>();
        // create reports through a callback, so a future is completed from it and waited on for up
        // to 20 s.
        new Namespace(base, null).create(f::complete);
        f.get(20, SECONDS);
    }

    static AssetImportTask upload(Path... files) throws Throwable {
        List<LocalFile> lfs = new java.util.ArrayList<>();
        for (Path p : files) {
            lfs.add(new LocalOSFile(p.toFile()));
        }
        AssetImportControls ic = new AssetImportControls();
        ic.setImportEmptyFolders(true);
        // create builds the task and execute runs it to the end before returning, so callers can
        // check its state at once.
        AssetImportTask t = AssetImportTask.create(new NamespaceRef(base), lfs, ic, 0);
        t.execute();
        return t;
    }

    /**
     * Callers pass path= plus an asset path in place of a numeric id; the connection is closed
     * even when the call fails.
     */
    static XmlDoc.Element get(String id) throws Throwable {
        ServerClient.Connection cxn = Session.connection();
        try {
            return cxn.execute("asset.get", "<id>" + id + "</id>").element("asset");
        } finally {
            cxn.close();
        }
    }

    @Test
    void folderBecomesCollectionsAndAssetsWithTheirContent() throws Throwable {
        Path dir = Files.createTempDirectory("up").resolve("data");
        Files.createDirectories(dir.resolve("sub"));
        Files.createDirectories(dir.resolve("empty"));
        // 300 bytes of a non-text pattern, i*7 cut to its low 8 bits, so size and checksum are
        // checked on binary content.
        byte[] bin = new byte[300];
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) (i * 7);
        }
        Files.writeString(dir.resolve("a.txt"), "hello");
        Files.write(dir.resolve("sub/b.bin"), bin);

        AssetImportTask t = upload(dir);
        assertEquals(Task.State.COMPLETED, t.state(), String.valueOf(t.error()));
        // 2 counts a.txt and sub/b.bin; the folders add nothing.
        assertEquals(2, t.nbFilesProcessed());
        // 305 is the 5 bytes of hello plus the 300 binary bytes.
        assertEquals(305, t.totalSizeProcessed());

        XmlDoc.Element a = get("path=" + base + "/data/a.txt"), b = get("path=" + base + "/data/sub/b.bin");
        assertEquals("text/plain", a.value("content/type"));
        assertEquals(5, a.longValue("content/size"));
        CRC32 crc = new CRC32();
        crc.update(bin);
        assertEquals(300, b.longValue("content/size"));
        // The server gives the checksum as hex text, which is parsed here and compared with
        // java.util.zip's CRC-32 of the same bytes.
        assertEquals(crc.getValue(), Long.parseLong(b.value("content/csum"), 16));
        CompletableFuture<Boolean> empty = new CompletableFuture<>();
        // The empty folder becomes a collection because upload turns on importing empty folders.
        NamespaceRef.exists(base + "/data/empty", empty::complete);
        assertTrue(empty.get(20, SECONDS));
    }

    @Test
    void existingNameIsFlaggedAndRefused() throws Throwable {
        Path f = Files.createTempDirectory("dup").resolve("dup.txt");
        Files.writeString(f, "one");
        // The first upload creates dup.txt, so the name is taken for the checks below.
        assertEquals(Task.State.COMPLETED, upload(f).state());

        // The dialog's entry asks asset.exists and marks the file invalid.
        try {
            // Starts the FX toolkit for the entry; if another test already started it, the
            // IllegalStateException is ignored.
            Platform.startup(() -> {
            });
        } catch (IllegalStateException started) {
        }
        // The check starts in the constructor, so its answer is waited for, not listened for.
        ImportEntry ie = new ImportEntry(new LocalOSFile(f.toFile()), new NamespaceRef(base));
        // Polls every 100 ms, for up to 20 s, while the entry still looks valid.
        for (int i = 0; i < 200 && ie.valid().valid(); i++) {
            Thread.sleep(100);
        }
        assertEquals("An asset with this name already exists.", ie.valid().reasonForIssue());

        // Uploaded anyway, the server refuses the name and the upload fails.
        AssetImportTask t = upload(f);
        // The second upload of the same name ends FAILED with the server's already-exists message.
        assertEquals(Task.State.FAILED, t.state());
        assertTrue(t.error().getMessage().contains("already exists"), t.error().getMessage());
    }
}
