package arc.mf.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class ServerClientTest {

	static StandInServer server;
	static RemoteServer rs;

	@BeforeAll
	static void start(@TempDir Path dir) throws Throwable {
		Path users = dir.resolve("users.txt");
		Files.writeString(users, "system:manager:change_me\n");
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
		String sid = c.connect("system", "manager", "change_me");
		assertNotNull(sid);
		c.close();
		ServerClient.Connection c2 = rs.open();
		c2.reconnect(sid);
		assertEquals("system:manager", c2.execute("actor.self.describe").value("actor/@name"));
		ServerClient.ExServer e = assertThrows(ServerClient.ExServer.class, () -> c2.execute("no.such.service"));
		assertTrue(e.isOrCausedBy("no.such.service"));
		c2.close();
	}

	@Test
	void wrongPasswordAndUnknownSessionGiveTheirExceptions() throws Throwable {
		assertThrows(ServerClient.ExAuthenticationFailure.class,
				() -> rs.open().connect("system", "manager", "wrong"));
		ServerClient.Connection c = rs.open();
		c.reconnect("no-such-session");
		assertThrows(ServerClient.ExSessionInvalid.class, () -> c.execute("actor.self.describe"));
	}
}
