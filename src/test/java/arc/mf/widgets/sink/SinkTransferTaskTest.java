/*
 * Sends assets to the server's first sink and follows each transfer as a task, checking the files
 * the sink writes into its directory. Assets are created over a session connection, sends are
 * added to TransferManager, and end polls a task until it finishes. Other tests cancel a running
 * transfer and abort a background one from outside. A further test starts a transfer over a
 * separate connection that logs off, so SinkTransferDiscovery must attach it as a new task.
 */
package arc.mf.widgets.sink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.jupiter.api.Test;

import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.mf.client.agent.task.Task;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.service.BackgroundService;
import arc.mf.model.sink.Sink;
import arc.mf.model.sink.SinkRef;
import arc.mf.model.type.MimeTypeRef;
import arc.mf.widgets.asset.transfer.TransferManager;
import arc.mf.widgets.asset.transfer.TransferTask;
import arc.xml.XmlDoc;
import arc.xml.XmlDocWriter;

/** Send to a sink and follow the transfer; re-attach to transfers running on the server. */
class SinkTransferTaskTest {

    /** The server's sink and the folder it writes into. */
    static Sink sink() throws Throwable {
        SignedIn.server();
        // Takes the first sink the server lists and waits for it to resolve.
        return SignedIn.await(SignedIn.await(Sink.sinks()).iterator().next().resolveInFuture());
    }

    static Path folder(Sink s, String ns) {
        // Joins the sink's "directory" parameter with the namespace minus its leading slash:
        // "/test-sink-1" under directory D becomes D/test-sink-1. get() throws if the sink has no
        // directory parameter.
        return Path.of(s.parms().stream().filter(p -> p.name().equals("directory")).findFirst().get().value(), ns.substring(1));
    }

    static void create(String ns, String name, String type, byte[] content) throws Throwable {
        ServerClient.Connection cxn = Session.connection();
        try {
            // Creates the namespace only when it is missing, so several assets can share one
            // namespace.
            if (!cxn.execute("asset.namespace.exists", "<namespace>" + ns + "</namespace>").booleanValue("exists")) {
                cxn.execute("asset.namespace.create", "<namespace>" + ns + "</namespace>");
            }
            // A null name leaves out the name element, and null content sends no input, which
            // gives an asset with no content.
            cxn.execute("asset.create", "<namespace>" + ns + "</namespace>" + (name == null ? "" : "<name>" + name + "</name>"),
                    content == null ? null : new ServerClient.Input(type, new ByteArrayInputStream(content)), null);
        } finally {
            cxn.close();
        }
    }

    static void texts(String ns, int n) throws Throwable {
        for (int i = 0; i < n; i++) {
            // Creates n assets named t0.txt to t(n-1).txt, each holding "text i".
            create(ns, "t" + i + ".txt", "text/plain", ("text " + i).getBytes());
        }
    }

    /** The sink argument as SinkConfigurationGUI saves it. */
    static XmlDoc.Element sinkArgs(Sink s) throws Throwable {
        // Only the sink's name is written into the argument.
        XmlDocWriter w = new XmlDocWriter("sink");
        w.add("name", s.name());
        return w.root();
    }

    static SinkTransferTask send(Sink s, String ns, List<SinkTransferMessage.TranscodeSet> ts, long assets) throws Throwable {
        // The where clause takes namespace >= ns; the same asset count goes to both the message
        // and the task.
        SinkTransferMessage stm = new SinkTransferMessage("namespace >= '" + ns + "'", ts, sinkArgs(s), 0, assets);
        SinkTransferTask t = new SinkTransferTask(s, stm, 0, assets);
        TransferManager.addTask(t);
        return t;
    }

    static Task.State end(TransferTask t) throws Exception {
        // Up to 300 polls 50 ms apart (about 15 seconds), then returns the state whether or not it
        // finished, so the caller's assertion shows the last state.
        for (int i = 0; i < 300 && !t.state().finished(); i++) {
            Thread.sleep(50);
        }
        return t.state();
    }

    static long files(Path dir) throws Exception {
        // A missing folder counts as zero files rather than throwing.
        if (!Files.isDirectory(dir)) {
            return 0;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).count();
        }
    }

    @Test
    void sendsTheSelectionWithPngTranscodedToJpeg() throws Throwable {
        Sink s = sink();
        String ns = "/test-sink-" + System.nanoTime();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 6 blank ARGB image encoded as PNG.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB), "png", png);
        create(ns, "note.txt", "text/plain", "a note".getBytes());
        create(ns + "/sub", "pic.png", "image/png", png.toByteArray());
        // The third asset has no name and no content; the count passed is 2, and two files are
        // expected.
        create(ns, "empty", null, null);

        // As TranscodeProfileConfigurationGUI saves "Transcode image/png assets" to image/jpeg.
        XmlDocWriter x = new XmlDocWriter();
        x.push("transcode");
        x.add("from", "image/png");
        x.add("to", "image/jpeg");
        // A single quality parameter of 80, written with a name attribute.
        x.add("param", new String[] { "name", "quality" }, "80");
        x.pop();
        SinkTransferTask t = send(s, ns, List.of(new SinkTransferMessage.TranscodeSet(new MimeTypeRef("image/png"),
                x.root().element("transcode"))), 2);
        assertEquals(Task.State.COMPLETED, end(t));
        assertEquals(2, t.nbFilesProcessed());

        Path dir = folder(s, ns);
        assertArrayEquals("a note".getBytes(), Files.readAllBytes(dir.resolve("note.txt")));
        // The PNG arrives as sub/pic.jpg instead, and ImageIO's reader confirms that it is JPEG.
        assertFalse(Files.exists(dir.resolve("sub/pic.png")));
        ImageReader r = ImageIO.getImageReaders(ImageIO.createImageInputStream(dir.resolve("sub/pic.jpg").toFile())).next();
        assertEquals("jpeg", r.getFormatName().toLowerCase());
        // Exactly two files are written, with nothing for the content-less asset.
        assertEquals(2, files(dir));
    }

    @Test
    void cancelStopsTheTransferOnTheServer() throws Throwable {
        Sink s = sink();
        String ns = "/test-sink-cancel-" + System.nanoTime();
        texts(ns, 8);
        SinkTransferTask t = send(s, ns, null, 8);
        // Waits up to 200 times 25 ms for at least one file to be processed, so cancel hits a
        // transfer that is already running.
        for (int i = 0; i < 200 && t.nbFilesProcessed() < 1; i++) {
            Thread.sleep(25);
        }
        t.cancel();
        // The task reports ABORTED as soon as cancel returns.
        assertEquals(Task.State.ABORTED, t.state());
        // Allows 1.5 seconds for the server to finish if the cancel had not stopped it; fewer than
        // 8 files shows that it did stop.
        Thread.sleep(1500);
        assertTrue(files(folder(s, ns)) < 8, files(folder(s, ns)) + " files");
    }

    @Test
    void aTransferAbortedElsewhereEndsAborted() throws Throwable {
        Sink s = sink();
        String ns = "/test-sink-abort-" + System.nanoTime();
        texts(ns, 8);
        ServerClient.Connection cxn = Session.connection();
        long id;
        try {
            // Starts sink.send directly as a background service on the server and keeps its id.
            id = cxn.execute("service.execute", "<background>true</background><service name=\"sink.send\"><where>namespace >= '"
                    + ns + "'</where><sink><name>" + s.name() + "</name></sink></service>").longValue("id");
        } finally {
            cxn.close();
        }
        SinkTransferTask t = new SinkTransferTask(id, new SinkRef(s.name()), 0, 8); // as discovery attaches it
        BackgroundService.abort(id); // as another session's monitor does
        // The task reaches ABORTED through the server-side abort alone.
        assertEquals(Task.State.ABORTED, end(t));
    }

    @Test
    void discoveryReattachesATransferStartedInAnEarlierSession() throws Throwable {
        Sink s = sink();
        String ns = "/test-reattach-" + System.nanoTime();
        texts(ns, 4);
        // The earlier session starts the transfer and signs off.
        ServerClient.Connection cxn = new RemoteServer("localhost", SignedIn.server().port(), true, false).open();
        cxn.connect(SignedIn.DOMAIN, SignedIn.USER, SignedIn.PASSWORD);
        cxn.execute("service.execute", "<background>true</background><service name=\"sink.send\"><where>namespace >= '" + ns
                + "'</where><sink><name>" + s.name() + "</name></sink></service>");
        cxn.execute("system.logoff");
        cxn.close();

        // Counts the tasks before discovery, then polls up to 200 times 25 ms for a new one to
        // appear.
        int before = TransferManager.tasks().size();
        SinkTransferDiscovery.discover();
        for (int i = 0; i < 200 && TransferManager.tasks().size() == before; i++) {
            Thread.sleep(25);
        }
        // A second discover plus a pause checks that repeating discovery does not attach the same
        // transfer again; exactly one new task is expected.
        SinkTransferDiscovery.discover();
        Thread.sleep(500);
        List<TransferTask> added = TransferManager.tasks().subList(before, TransferManager.tasks().size());
        assertEquals(1, added.size());
        assertEquals("transfer to " + s.name(), added.get(0).origin());
        // The total size counts the four assets.
        assertEquals(4, added.get(0).totalSize());
        assertEquals(Task.State.COMPLETED, end(added.get(0)));
        assertEquals(4, files(folder(s, ns)));
    }
}
