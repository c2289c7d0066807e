/*
 * Drives the collection create, rename and destroy actions through their preconditions and dialog
 * objects against the signed-in server, then checks the results with existence queries. The
 * helpers reply and done wrap callback APIs in a CompletableFuture with a 20-second limit. waitFor
 * polls a condition for validation that finishes later. Connection setup runs once before all
 * tests, and each test gives its collections a nanoTime suffix so runs do not collide.
 */
package arc.mf.widgets.asset.namespace.actions;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.jfx.object.action.DestroyObjectActionGUI;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.Connected;
import arc.mf.desktop.server.SignedIn;
import arc.mf.event.SystemEventChannel;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.asset.namespace.NamespaceTreeRef;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The collection menu's create, rename and destroy actions against the stand-in. */
class NamespaceActionsTest {

    /**
     * Lets a lambda hand a response object to a model call while still throwing checked
     * exceptions; reply supplies the response.
     */
    interface Send<T> {
        void to(ObjectMessageResponse<T> r) throws Throwable;
    }

    /**
     * The same shape for calls that report through an ActionListener; done supplies the listener.
     */
    interface Run {
        void to(ActionListener l) throws Throwable;
    }

    @BeforeAll
    static void signIn() throws Throwable {
        Connected.init();
        Fx.call(() -> null);
    }

    /**
     * The future's complete method is passed as the response, so the first reply completes it;
     * this waits up to 20 seconds and otherwise throws TimeoutException.
     */
    static <T> T reply(Send<T> s) throws Throwable {
        CompletableFuture<T> f = new CompletableFuture<>();
        s.to(f::complete);
        return f.get(20, SECONDS);
    }

    /**
     * Returns the flag the action reported to executed, which is true on success.
     */
    static boolean done(Run r) throws Throwable {
        CompletableFuture<Boolean> f = new CompletableFuture<>();
        r.to(new ActionListener() {
            public void executed(boolean ok) {
                f.complete(ok);
            }
        });
        return f.get(20, SECONDS);
    }

    /** Outcome and message of each precondition, as the menu and the dialog evaluate them. */
    static List<String> outcomes(List<ActionPrecondition> ps) throws Throwable {
        List<String> out = new ArrayList<>();
        for (ActionPrecondition p : ps) {
            // Preconditions are run one at a time in list order, each outcome joined with its
            // message as "outcome: message"; a pass with no message therefore reads "PASS: null".
            out.add(reply(r -> p.execute((o, m) -> r.responded(o + ": " + m))));
        }
        return out;
    }

    static void waitFor(BooleanSupplier c) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 seconds), then asserts once more so a
        // timeout fails with the condition's final state.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    static boolean exists(String path) throws Throwable {
        return reply(r -> NamespaceRef.exists(path, r));
    }

    static void create(String path) throws Throwable {
        // The explicit type argument fixes T as NamespaceRef for the response the lambda passes to
        // create.
        NamespaceActionsTest.<NamespaceRef>reply(r -> new Namespace(path, null).create(r));
    }

    @SuppressWarnings("unchecked")
    static Field<String> nameField(Form f) {
        // The cast is unchecked; the "Name" field is taken to hold a String.
        return (Field<String>) f.field("Name");
    }

    @Test
    void createUnderRootRefusesATakenNameAndTheTreeShowsTheNewCollection() throws Throwable {
        String name = "test-create-ns-" + System.nanoTime();
        // Creating under the root meets no before-interaction objection: exactly one precondition,
        // passing without a message.
        assertEquals(List.of("PASS: null"),
                outcomes(new NamespaceCreateAction(null, NamespaceRef.ROOT).beforeInteractionPreconditions()));
        // A tree node for "/" that the test subscribes to, so it can see the tree report the new
        // child.
        NamespaceTreeNode root = new NamespaceTreeNode(new NamespaceTreeRef("/"), false, null);
        CompletableFuture<String> added = new CompletableFuture<>();
        Object key = root.subscribe(DynamicBoolean.FALSE, new NodeListener() {
            public void added(Node parent, Node n, int idx) {
                if (n.toString().equals(name)) { // other tests' collections may arrive too
                    added.complete(n.toString());
                }
            }

            public void removed(Node parent, Node n) {
            }

            public void modified(Node n) {
            }

            public void changeInMembers(Node n) {
            }
        });
        try {
            NamespaceCreateOrUpdateGUI g = new NamespaceCreateOrUpdateGUI(NamespaceRef.ROOT, null);
            // The dialog's layout is a VBox whose second child is the form with the Name field;
            // index 1 depends on that layout.
            nameField((Form) ((VBox) g.gui()).getChildren().get(1)).setValue(name);
            assertTrue(done(g::execute));
            assertTrue(exists("/" + name));
            SystemEventChannel.checkNow(); // as the action dialog does on success
            assertEquals(name, added.get(20, SECONDS));
        } finally {
            // Unsubscribes in finally so a failed assertion does not leave the listener attached.
            root.unsubscribe(key);
        }

        NamespaceCreateOrUpdateGUI again = new NamespaceCreateOrUpdateGUI(NamespaceRef.ROOT, null);
        nameField((Form) ((VBox) again.gui()).getChildren().get(1)).setValue(name);
        // The taken-name check completes later, so the test polls until the dialog reports that it
        // is invalid.
        waitFor(() -> !again.valid().valid());
        assertTrue(again.valid().reasonForIssue().contains("A collection already exists with that name"));
    }

    @Test
    void renameRefusesTheUnchangedAndATakenNameThenRenames() throws Throwable {
        String base = "test-rename-ns-" + System.nanoTime();
        create("/" + base + "-a");
        create("/" + base + "-b");
        NamespaceRef a = new NamespaceRef("/" + base + "-a");
        assertEquals(List.of("PASS: null"), outcomes(new NamespaceRenameAction(null, a).beforeInteractionPreconditions()));

        NamespaceRenameGUI g = new NamespaceRenameGUI(a.referent());
        Field<String> name = nameField((Form) g.gui());
        // Before any edit the dialog is already invalid.
        assertFalse(g.valid().valid());
        name.setValue(base + "-b");
        // The check for a taken name also arrives later, so the test polls for both the invalid
        // state and its reason.
        waitFor(() -> !g.valid().valid() && g.valid().reasonForIssue().contains("already exists"));
        name.setValue(base + "-c");
        // A free name is valid straight away, with no polling.
        assertTrue(g.valid().valid());
        assertTrue(done(g::execute));
        assertTrue(exists("/" + base + "-c"));
        assertFalse(exists("/" + base + "-a"));
    }

    @Test
    void destroyRefusesTheRootCountsTheContentsAndRemovesTheSubtree() throws Throwable {
        // subList(1, 2) keeps only the second precondition's outcome, which is the one that
        // refuses the root.
        assertEquals(List.of("FAIL: The root collection cannot be destroyed."),
                outcomes(new NamespaceDestroyAction(null, NamespaceRef.ROOT, null).beforeInteractionPreconditions())
                        .subList(1, 2));

        String base = "/test-destroy-ns-" + System.nanoTime();
        create(base);
        create(base + "/sub");
        // The asset goes into base/sub, so base holds one asset below it and one sub-collection.
        long id = SignedIn.await(AssetServices.ASSET_CREATE.<Long>call("<namespace>" + base + "/sub</namespace>",
                (xe, outs) -> xe.longValue("id")));
        NamespaceDestroyAction d = new NamespaceDestroyAction(null, new NamespaceRef(base), null);
        assertEquals(List.of("PASS: null"), outcomes(d.beforeInteractionPreconditions()));
        List<ActionPrecondition> during = d.duringInteractionPreconditions();
        // The message counts both the asset and the sub-collection under base; the expected text
        // matches it exactly, including the double space and the newline.
        assertEquals(List.of("CONDITIONAL_PASS: This collection contains 1 asset(s)  and 1 sub-collection(s). \n"
                + "Are you sure you want to destroy it?"), outcomes(during));

        List<ObjectRef<Namespace>> os = d.objects();
        // Resolves and locks the collection references before the destroy GUI runs, blocking until
        // the callback fires.
        reply(r -> ObjectRef.resolveAndLockAll(os, r::responded));
        // Runs the destroy with the during-interaction preconditions, as the dialog does after
        // confirmation.
        assertTrue(done(new DestroyObjectActionGUI<>(os, during)::execute));
        assertFalse(exists(base));
        assertFalse(exists(base + "/sub"));
        // Resolving the asset now fails, so the asset inside the subtree was destroyed along with
        // it.
        assertThrows(Throwable.class, () -> SignedIn.await(new AssetRef(id).resolveInFuture()));
    }
}
