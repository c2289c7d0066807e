/*
 * Runs the client API against a local server started once for the class and shared by every test
 * through one RemoteServer with connection pooling on. The first test logs on, closes that
 * connection and reuses the session id on a new one. The second checks the separate exceptions for
 * a bad password and an unknown session. The third sends content up with asset.create and reads it
 * back, once into memory and once through a consumer that also receives the reply.
 */
package arc.mf.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.streams.LongInputStream;
import arc.xml.XmlDoc;
import standin.StandInServer;

class ServerClientTest {

	static StandInServer server;
	static RemoteServer rs;

	@BeforeAll
	static void start(@TempDir Path dir) throws Throwable {
		Path users = dir.resolve("users.txt");
		// One account line whose three fields match the domain, user and password the tests pass
		// to connect.
		Files.writeString(users, "system:manager:change_me\n");
		// Port 0 is passed and the tests read back the port the server reports, so runs do not
		// rest on a fixed port.
		server = StandInServer.start(0, users, null);
		rs = new RemoteServer("127.0.0.1", server.port(), true, false);
		rs.setConnectionPooling(true);
	}

	@AfterAll
	static void stop() throws Throwable {
		server.stop();
	}

	@Test
	void logonGivesASessionThatLaterConnectionsUse() throws Throwable {
		ServerClient.Connection c = rs.open();
		// The session id returned here is the only thing carried over to the next connection.
		String sid = c.connect("system", "manager", "change_me");
		assertNotNull(sid);
		c.close();
		ServerClient.Connection c2 = rs.open();
		// The new connection adopts the session without a password; the actor name checked below
		// is domain and user joined by a colon.
		c2.reconnect(sid);
		assertEquals("system:manager", c2.execute("actor.self.describe").value("actor/@name"));
		// An unknown service fails as ExServer, and the test expects isOrCausedBy to match on that
		// service's name.
		ServerClient.ExServer e = assertThrows(ServerClient.ExServer.class, () -> c2.execute("no.such.service"));
		assertTrue(e.isOrCausedBy("no.such.service"));
		c2.close();
	}

	@Test
	void wrongPasswordAndUnknownSessionGiveTheirExceptions() throws Throwable {
		assertThrows(ServerClient.ExAuthenticationFailure.class,
				() -> rs.open().connect("system", "manager", "wrong"));
		ServerClient.Connection c = rs.open();
		// Reconnecting with an id the server never issued does not fail by itself; the failure
		// waits for the first call that reaches the server.
		c.reconnect("no-such-session");
		assertThrows(ServerClient.ExSessionInvalid.class, () -> c.execute("actor.self.describe"));
	}

	@Test
	void inputContentGoesUpAndComesBackAsOutput() throws Throwable {
		ServerClient.Connection c = rs.open();
		c.connect("system", "manager", "change_me");
		byte[] bytes = "hello, content".getBytes(StandardCharsets.UTF_8);
		// The output argument is null because nothing comes back but the reply, whose id names the
		// new asset.
		String id = c.execute("asset.create", "<namespace>/</namespace><name>t.txt</name>",
				new ServerClient.Input("text/plain", new ByteArrayInputStream(bytes)), null).value("id");
		ServerClient.InMemoryOutput mem = new ServerClient.InMemoryOutput();
		c.execute("asset.content.get", "<id>" + id + "</id>", null, mem);
		assertEquals("hello, content", new String(mem.stream().readAllBytes(), StandardCharsets.UTF_8));
		// A one-element array lets the anonymous consumer hand its text back to the test.
		String[] seen = new String[1];
		XmlDoc.Element re = c.execute("asset.content.get", "<id>" + id + "</id>", null, new ServerClient.OutputConsumer() {
			@Override
			protected void consume(XmlDoc.Element re, LongInputStream is) throws Throwable {
				seen[0] = is.length() + ":" + re.value("id") + ":" + new String(is.readAllBytes(), StandardCharsets.UTF_8);
			}
		});
		// The expected text is the stream length, the reply's id and the content, e.g. 14 bytes
		// for "hello, content", so length, reply and stream all reached consume together.
		assertEquals(bytes.length + ":" + id + ":hello, content", seen[0]);
		// execute still returns the reply element when an output consumer takes the content.
		assertEquals(id, re.value("id"));
		c.close();
	}
}
