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
import javafx.stage.Stage;

/** J3 a domain's authentication providers, J4 recent servers on the login screen. */
class LoginScreenTest {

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
		AuthProvider.list(domain, "localhost", Transport.HTTP, port, got::complete);
		Collection<AuthProvider> ps = got.get(20, TimeUnit.SECONDS);
		return ps == null ? List.of() : new ArrayList<>(AuthProvider.labels(ps));
	}

	@Test
	void onlyADomainWithProvidersListsThemAndSignInGoesThroughOne() throws Throwable {
		int port = SignedIn.server().port();
		assertEquals(List.of(), providers(SignedIn.DOMAIN, port));
		assertEquals(List.of("Staff directory"), providers("people", port));
		CompletableFuture<String> in = new CompletableFuture<>();
		Session.logon(Transport.HTTP, "localhost", port, "people", "staff:bob", "bob_pw", new LogonResponseHandler() {
			@Override
			public void succeeded() {
				in.complete(Session.user());
			}

			@Override
			public void failed(String msg) {
				in.complete(msg);
			}
		});
		try {
			assertEquals("people:bob", in.get(20, TimeUnit.SECONDS));
		} finally {
			Session.disconnect();
			assertNull(SignedIn.logon(SignedIn.PASSWORD));
		}
	}

	@Test
	void theLastServerIsFilledInAndPickingAnotherFillsItsFields(@TempDir Path home) throws Throwable {
		String was = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			LocalProperties.setLocationToUserHome("adesktop");
			XmlDoc.Element login = new XmlDoc.Element("login");
			login.add(server("localhost", "HTTP", 8085, "system", "manager"));
			login.add(server("other.example", "HTTPS", 8443, "people", "bob"));
			LocalProperties.properties().add(login);
			LocalProperties.save();
			LocalProperties.setLocationToUserHome("adesktop");
			LoginScreen ls = Fx.call(() -> {
				LoginScreen s = new LoginScreen("1", null) {
					@Override
					protected void doLogon(Transport t, String host, int port, String domain, String user,
							String password, LogonResponseHandler rh) {
					}
				};
				Stage st = new Stage();
				st.setScene(new Scene(s.scene()));
				st.show();
				return s;
			});
			assertEquals(List.of("localhost", Transport.HTTP, 8085, "system"),
					Fx.call(() -> List.of(ls.host(), ls.transport(), ls.port(), ls.domain())));
			Fx.call(() -> {
				for (javafx.scene.Node n : ls.scene().lookupAll(".combo-box")) {
					if (((ComboBox<?>) n).isEditable()) {
						((ComboBox<?>) n).getSelectionModel().select(1);
					}
				}
				ls.scene().getScene().getWindow().hide();
				return null;
			});
			assertEquals(List.of("other.example", Transport.HTTPS, 8443, "people"),
					Fx.call(() -> List.of(ls.host(), ls.transport(), ls.port(), ls.domain())));
		} finally {
			System.setProperty("user.home", was);
		}
	}
}
