package arc.mf.desktop.ui.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.mf.client.gui.LocalProperties;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.LogonResponseHandler;
import arc.mf.desktop.server.Transport;
import arc.xml.XmlDoc;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

/** J4 recent servers on the login screen. */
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
