/*
 * Drives the client Session against a StandInServer through sign-in, a failed sign-in, logout, a
 * session the server has dropped and a server restart. After each step it checks Session's
 * haveSession, connected and user. Every test begins with SignedIn.server(), which starts the
 * shared server on first use and signs in when no session exists. The AfterEach method removes any
 * logon handler and signs in again if needed, so each test starts from a manager session. Expiry
 * and connection loss are seen through CompletableFutures, which the logon handler or a
 * connectivity listener completes, each waited on for at most 20 seconds.
 */
package arc.mf.desktop.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.client.ServerClient;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Sign in, session expired, connection lost and found again by server.ping, logout and
 * sign in again: through Session, as the login screen and the status strip use it.
 */
class SessionJobsTest {

	@AfterEach
	void signInAgain() throws Throwable {
		// Removes any handler a test installed, so a later expiry cannot complete a future that
		// test no longer reads.
		Session.setLogonHandler(null);
		if (!Session.haveSession()) {
			// SignedIn.logon gives null on success, so any failure text makes the cleanup fail.
			assertNull(SignedIn.logon(SignedIn.PASSWORD));
		}
	}

	@Test
	void signInNamesTheUserAndAWrongPasswordFails() throws Throwable {
		SignedIn.server();
		// The second argument is the message JUnit shows if the user text does not contain the
		// account name.
		assertTrue(Session.user().contains(SignedIn.USER), Session.user());
		assertEquals("Authentication failure", SignedIn.logon("wrong"));
		// The failed sign-in leaves no user named; the AfterEach method restores the session.
		assertNull(Session.user());
	}

	@Test
	void logoutEndsTheSessionOnTheServerAndSignInWorksAgain() throws Throwable {
		SignedIn.server();
		// Kept so that it can be used after logout, to show that the server itself ended the
		// session.
		ServerClient.Connection old = Session.connection();
		Session.disconnect();
		assertFalse(Session.haveSession());
		assertThrows(ServerClient.ExSessionInvalid.class, () -> old.execute("server.version"));
		assertNull(SignedIn.logon(SignedIn.PASSWORD));
		assertTrue(Session.haveSession());
	}

	@Test
	void aCallTheServerRefusesForItsSessionBringsTheExpiryHandler() throws Throwable {
		SignedIn.server();
		CompletableFuture<ServiceCall> expired = new CompletableFuture<>();
		// expired::complete makes the call the server refused the value of the future.
		Session.setLogonHandler(expired::complete);
		ServerClient.Connection c = Session.connection();
		// Logging off on the server through this connection invalidates the session that Session
		// still holds.
		c.execute("system.logoff");
		c.close();
		ServiceCall call = new ServiceCall("server.version");
		// Runs under the session the server no longer accepts, so the handler should receive this
		// very call.
		call.execute();
		assertSame(call, expired.get(20, TimeUnit.SECONDS));
		assertFalse(Session.haveSession());
		// The connection went with the session: signing in again connects afresh.
		assertFalse(Session.connected());
		assertNull(SignedIn.logon(SignedIn.PASSWORD));
		assertTrue(Session.connected());
	}

	@Test
	void aStoppedServerIsNotConnectedAndThePingFindsItWhenItStartsAgain() throws Throwable {
		SignedIn.server();
		// A second server on a free port (0), so stopping it leaves the shared one running; it
		// gets no data directory.
		StandInServer other = StandInServer.start(0, Path.of("stubs/users.txt"), null);
		int port = other.port();
		CompletableFuture<Boolean> down = new CompletableFuture<>();
		CompletableFuture<ServiceCall> expired = new CompletableFuture<>();
		ServerConnectivityListener l = new ServerConnectivityListener() {
			@Override
			public void disconnected() {
				down.complete(true);
			}

			@Override
			public void connected() {
			}
		};
		Session.addListener(l);
		Session.setLogonHandler(expired::complete);
		try {
			CompletableFuture<String> in = new CompletableFuture<>();
			// Signs Session in to the second server in place of the shared one; the AfterEach
			// method signs back in.
			Session.logon(Transport.HTTP, "localhost", port, SignedIn.DOMAIN, SignedIn.USER, SignedIn.PASSWORD,
					new LogonResponseHandler() {
						@Override
						public void succeeded() {
							in.complete(null);
						}

						@Override
						public void failed(String msg) {
							in.complete(msg);
						}
					});
			assertNull(in.get(20, TimeUnit.SECONDS));
			other.stop();
			// A call to the stopped server is what lets Session notice the loss and tell the
			// listener.
			new ServiceCall("server.version").execute();
			assertTrue(down.get(20, TimeUnit.SECONDS));
			assertFalse(Session.connected());
			// Started again on the same port, so the server.ping that Session sends can reach it.
			other = StandInServer.start(port, Path.of("stubs/users.txt"), null);
			// The restarted server does not know the session: the ping reaching it brings the login.
			assertEquals("server.ping", expired.get(20, TimeUnit.SECONDS).service());
		} finally {
			Session.removeListener(l);
			// Stops the restarted instance, because other was reassigned.
			other.stop();
		}
	}
}
