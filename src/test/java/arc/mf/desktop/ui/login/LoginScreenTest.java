/*
 * Checks the authentication providers listed for a domain and the login screen's recent servers
 * against the shared StandInServer. Helpers build "server" elements in the form the screen reads,
 * list the provider labels for a domain, and show a LoginScreen in a JavaFX Stage. Before showing
 * it they write a "login" element of recent servers to LocalProperties under a temporary
 * user.home. Screen tests override doLogon, so pressing Enter either signs in through Session with
 * a handler that reports the signed-in user, or does nothing. finally blocks restore user.home,
 * and where a test signed in elsewhere, the manager session too.
 */
package arc.mf.desktop.ui.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.mf.client.gui.LocalProperties;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.LogonResponseHandler;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.server.SignedIn;
import arc.mf.desktop.server.Transport;
import arc.xml.XmlDoc;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

/** A domain's authentication providers, recent servers on the login screen. */
class LoginScreenTest {

	/**
	 * Builds one recent-server entry from the child elements address, transport, port, domain and
	 * user; a caller may add an auth-provider child.
	 */
	static XmlDoc.Element server(String host, String transport, int port, String domain, String user) {
		XmlDoc.Element se = new XmlDoc.Element("server");
		se.add(new XmlDoc.Element("address", host));
		se.add(new XmlDoc.Element("transport", transport));
		se.add(new XmlDoc.Element("port", port));
		se.add(new XmlDoc.Element("domain", domain));
		se.add(new XmlDoc.Element("user", user));
		return se;
	}

	static List<String> providers(String domain, int port) throws Throwable {
		CompletableFuture<Collection<AuthProvider>> got = new CompletableFuture<>();
		// The callback's collection completes the future; null from it is read as no providers.
		AuthProvider.list(domain, "localhost", Transport.HTTP, port, got::complete);
		Collection<AuthProvider> ps = got.get(20, TimeUnit.SECONDS);
		// The labels are copied into a list so that they compare with List.of by equals.
		return ps == null ? List.of() : new ArrayList<>(AuthProvider.labels(ps));
	}

	/** Completes in with the signed-in user, or the failure text. */
	static LogonResponseHandler signedInAs(CompletableFuture<String> in) {
		return new LogonResponseHandler() {
			@Override
			public void succeeded() {
				// Reads the user at the moment of success, for example "people:bob", so the test
				// sees which domain and account the session ended in.
				in.complete(Session.user());
			}

			@Override
			public void failed(String msg) {
				in.complete(msg);
			}
		};
	}

	@Test
	void onlyADomainWithProvidersListsThemAndSignInGoesThroughOne() throws Throwable {
		int port = SignedIn.server().port();
		// The system domain has no providers, so the list is empty.
		assertEquals(List.of(), providers(SignedIn.DOMAIN, port));
		assertEquals(List.of("Staff directory"), providers("people", port));
		CompletableFuture<String> in = new CompletableFuture<>();
		// Signs in through the people domain's provider; the assertion shows that the session
		// reports people:bob for the user text staff:bob.
		Session.logon(Transport.HTTP, "localhost", port, "people", "staff:bob", "bob_pw", signedInAs(in));
		try {
			assertEquals("people:bob", in.get(20, TimeUnit.SECONDS));
		} finally {
			Session.disconnect();
			// Restores the manager sign-in that the other tests expect.
			assertNull(SignedIn.logon(SignedIn.PASSWORD));
		}
	}

	/** Shows a login screen made by make, with the given recent servers saved under home. */
	static LoginScreen shown(Path home, Fx.Work<LoginScreen> make, XmlDoc.Element... servers) throws Throwable {
		// Points user.home at the temporary directory, so the saved properties are written there.
		System.setProperty("user.home", home.toString());
		// Sets the properties location under the new user.home before the login element is added
		// and saved.
		LocalProperties.setLocationToUserHome("adesktop");
		XmlDoc.Element login = new XmlDoc.Element("login");
		for (XmlDoc.Element se : servers) {
			login.add(se);
		}
		LocalProperties.properties().add(login);
		LocalProperties.save();
		LocalProperties.setLocationToUserHome("adesktop");
		// The screen is built and shown on the JavaFX thread, and Fx.call hands it back.
		return Fx.call(() -> {
			LoginScreen s = make.call();
			Stage st = new Stage();
			st.setScene(new Scene(s.scene()));
			st.show();
			return s;
		});
	}

	static void pickHost(LoginScreen ls, int index) throws Throwable {
		Fx.call(() -> {
			// Only editable combo boxes are changed; index 1 selects the second saved server.
			for (javafx.scene.Node n : ls.scene().lookupAll(".combo-box")) {
				if (((ComboBox<?>) n).isEditable()) {
					((ComboBox<?>) n).getSelectionModel().select(index);
				}
			}
			return null;
		});
	}

	@Test
	void aRecentServerWithoutAProviderSignsInWithoutTheProviderOfTheOneBefore(@TempDir Path home) throws Throwable {
		String was = System.getProperty("user.home");
		int port = SignedIn.server().port();
		XmlDoc.Element people = server("localhost", "HTTP", port, "people", "bob");
		people.add(new XmlDoc.Element("auth-provider", "Staff directory"));
		CompletableFuture<String> in = new CompletableFuture<>();
		try {
			// doLogon is routed to Session with signedInAs(in), so the given handler rh is not
			// used.
			LoginScreen ls = shown(home, () -> new LoginScreen("1", null) {
				@Override
				protected void doLogon(Transport t, String host, int p, String domain, String user, String password,
						LogonResponseHandler rh) {
					Session.logon(t, host, p, domain, user, password, signedInAs(in));
				}
			}, people, server("127.0.0.1", "HTTP", port, SignedIn.DOMAIN, SignedIn.USER));
			// Waits until a combo box shows the provider label, so the first server's fields are
			// loaded before the host is switched.
			Fx.await(() -> ls.scene().lookupAll(".combo-box").stream()
					.anyMatch(n -> "Staff directory".equals(((ComboBox<?>) n).getValue())));
			pickHost(ls, 1);
			Fx.call(() -> {
				PasswordField pass = (PasswordField) ls.scene().lookup(".password-field");
				pass.setText(SignedIn.PASSWORD);
				// Releasing Enter in the password field starts the sign-in.
				pass.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
				return null;
			});
			// system:manager shows that the sign-in went to the second server without the people
			// provider.
			assertEquals(SignedIn.DOMAIN + ":" + SignedIn.USER, in.get(20, TimeUnit.SECONDS));
		} finally {
			// Restores the real user.home for later tests.
			System.setProperty("user.home", was);
			Session.disconnect();
			assertNull(SignedIn.logon(SignedIn.PASSWORD));
		}
	}

	@Test
	void theLastServerIsFilledInAndPickingAnotherFillsItsFields(@TempDir Path home) throws Throwable {
		String was = System.getProperty("user.home");
		try {
			// doLogon does nothing, because this test never signs in.
			LoginScreen ls = shown(home, () -> new LoginScreen("1", null) {
				@Override
				protected void doLogon(Transport t, String host, int port, String domain, String user,
						String password, LogonResponseHandler rh) {
				}
			}, server("localhost", "HTTP", 8085, "system", "manager"),
					server("other.example", "HTTPS", 8443, "people", "bob"));
			// The first saved server fills host, transport, port and domain when the screen opens.
			assertEquals(List.of("localhost", Transport.HTTP, 8085, "system"),
					Fx.call(() -> List.of(ls.host(), ls.transport(), ls.port(), ls.domain())));
			pickHost(ls, 1);
			Fx.call(() -> {
				ls.scene().getScene().getWindow().hide();
				return null;
			});
			// Picking index 1 fills every field from the second entry, including HTTPS and port
			// 8443.
			assertEquals(List.of("other.example", Transport.HTTPS, 8443, "people"),
					Fx.call(() -> List.of(ls.host(), ls.transport(), ls.port(), ls.domain())));
		} finally {
			System.setProperty("user.home", was);
		}
	}
}
