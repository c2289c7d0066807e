/*
 * Builds a JavaFX sign-in panel with transport, host and port pickers and domain, optional
 * provider, user and password fields, then hands the entered values to a subclass through doLogon.
 * The constructor loads remembered server entries from the "login" element of the local properties
 * and fills the host list from them. It prefills the form from the first entry and then wires
 * listeners that re-run checkIfCanSignIn, so Sign in is enabled only when every required field has
 * text. Leaving the domain field asks AuthProvider.list for providers, whose result is applied on
 * the FX thread. A successful logon calls saveSettings, which moves the current server to the top
 * and writes up to 20 entries back.
 */
package arc.mf.desktop.ui.login;

import arc.exception.ThrowableUtil;
import arc.gui.jfx.colour.NiceColours;
import arc.mf.client.gui.LocalProperties;
import arc.mf.desktop.HasScene;
import arc.mf.desktop.server.LogonResponseHandler;
import arc.mf.desktop.server.Transport;
import arc.mf.desktop.ui.field.IntegerField;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;
import arc.utils.ObjectUtil;
import arc.utils.StringUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Subclasses supply doLogon, and scene() returns the finished panel.
 */
public abstract class LoginScreen implements HasScene {

	/**
	 * Classpath image used as the logo when the two-argument constructor is called.
	 */
	private static final String DEFAULT_LOGO = "/arc/mf/desktop/images/LoginPage.png";

	/**
	 * Used as the preferred and maximum width of the grids, and to derive the wrap width of the
	 * info text.
	 */
	public static final int WIDTH = 460;
	public static final int HEIGHT = 260;

	private Region _parent;

	private ComboBox<String> _transport;
	private ComboBox<String> _host;
	private IntegerField _port;
	private ComboBox<String> _providerPicker;
	private Text _providerName;
	/**
	 * Row constraint of the provider row in the domain grid; a preferred height of 0 collapses
	 * that row.
	 */
	private RowConstraints _providerRow;
	/**
	 * Last collection received from AuthProvider.list, which formattedProviderName uses to turn
	 * the picker label back into a provider.
	 */
	private Collection<AuthProvider> _providers;
	private TextField _domain;
	private TextField _user;
	private PasswordField _pass;
	private GridPane _dupGrid;
	/**
	 * Backing list of the host combo: the server addresses of _servers, in the same order.
	 */
	private ObservableList<String> _hosts;
	private Button _signIn;
	private Text _info;

	/*
	 * User saved hosts and config.
	 */
	private List<ServerEntry> _servers;

	/**
	 * One remembered server and its connection settings, read from and written to a "server"
	 * element under the login settings.
	 */
	private static class ServerEntry {

		public final String server;
		public final String transport;
		public final String authProvider;
		public final String domain;
		public final String user;
		public final int port;
		public final boolean compress;
		public final boolean useProxyServer;
		public final boolean alwaysTrustServer;

		public ServerEntry(String server, String transport, int port, boolean compress, boolean useProxyServer,
				boolean alwaysTrustServer, String domain, String user, String authProvider) {
			this.server = server;
			this.transport = transport;
			this.port = port;
			this.compress = compress;
			this.useProxyServer = useProxyServer;
			this.alwaysTrustServer = alwaysTrustServer;
			this.domain = domain;
			this.user = user;
			this.authProvider = authProvider;
		}

		/**
		 * The three flags default to false when absent; the other values are read with no default.
		 */
		public ServerEntry(XmlDoc.Element element) throws Throwable {
			this.server = element.value("address");
			this.transport = element.value("transport");
			this.domain = element.value("domain");
			this.authProvider = element.value("auth-provider");
			this.user = element.value("user");
			this.port = element.intValue("port");
			this.compress = element.booleanValue("compress", false);
			this.useProxyServer = element.booleanValue("useProxyServer", false);
			this.alwaysTrustServer = element.booleanValue("alwaysTrustServer", false);
		}

		@Override
		public String toString() {
			return server;
		}

		/**
		 * Equality depends only on the server address, and a plain String equal to the address
		 * also matches. saveSettings relies on this so that remove drops an older entry for the
		 * same server.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (o instanceof String) {
				String os = (String) o;
				return server.equals(os);
			}
			ServerEntry se = (ServerEntry) o;
			return se.server.equals(server);
		}

		/**
		 * Appends one "server" element to xe, using the same child names the XML constructor
		 * reads, so saved entries load back unchanged.
		 */
		private void save(XmlDoc.Element xe) {
			XmlDoc.Element se = new XmlDoc.Element("server");
			se.add(new XmlDoc.Element("address", server));
			se.add(new XmlDoc.Element("transport", transport));
			se.add(new XmlDoc.Element("domain", domain));
			se.add(new XmlDoc.Element("auth-provider", authProvider));
			se.add(new XmlDoc.Element("user", user));
			se.add(new XmlDoc.Element("port", port));
			se.add(new XmlDoc.Element("compress", compress));
			se.add(new XmlDoc.Element("useProxyServer", useProxyServer));
			se.add(new XmlDoc.Element("alwaysTrustServer", alwaysTrustServer));
			xe.add(se);
		}
	}

	public LoginScreen(String version, String info) {
		this(version, info, DEFAULT_LOGO);
	}

	/**
	 * Order matters: loadSettings must run before createHostAndPort, because _hosts is built from
	 * _servers. A failure while reading settings is rethrown unchecked, so construction fails.
	 */
	public LoginScreen(String version, String info, String imgRsc) {

		/*
		 * Load any previous settings.
		 */
		try {
			loadSettings();
		} catch (Throwable t) {
			ThrowableUtil.rethrowAsUnchecked(t);
		}

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER_LEFT);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(30, 20, 10, 20));

		int row = 0;

		/*
		 * Login photo
		 */
		Image login = new Image(imgRsc, 280, 260, true, true);
		ImageView im = new ImageView(login);
		im.setOpacity(0.9);
		HBox imb = new HBox(im);
		imb.setAlignment(Pos.CENTER_LEFT);
		GridPane.setMargin(imb, new Insets(5, 0, 0, 0));
		// The logo spans both grid columns.
		grid.add(imb, 0, row++, 2, 1);

		/*
		 * Version
		 */
		Text v = new Text(version);
		v.setFont(Font.font("Tahoma", FontWeight.NORMAL, 8));
		v.setFill(Color.SILVER);
		HBox vb = new HBox(10);
		vb.setAlignment(Pos.BOTTOM_RIGHT);
		vb.getChildren().add(v);
		grid.add(vb, 1, row++);

		grid.add(createHostAndPort(), 0, row++, 2, 1);
		grid.add(createDomainUserPass(), 0, row++, 2, 1);

		/*
		 * sign-in btn
		 */
		_signIn = new Button("Sign in");
		HBox hbBtn = new HBox();
		hbBtn.setAlignment(Pos.BOTTOM_RIGHT);
		hbBtn.getChildren().add(_signIn);
		grid.add(hbBtn, 1, row++);

		/*
		 * Info
		 */
		_info = new Text();
		// With WIDTH 460 this wraps the message at 368 pixels.
		_info.setWrappingWidth(WIDTH - 92);
		grid.add(_info, 0, row++);
		GridPane.setColumnSpan(_info, 2);
		GridPane.setHalignment(_info, HPos.RIGHT);
		_info.setId("actiontarget");
		if (_info != null) {
			_info.setText(info);
		}

		/*
		 * Set up values from settings.
		 */
		if (ListUtil.isNotEmpty(_hosts)) {
			// Index 0 is the most recently saved server, because saveSettings always inserts the
			// current entry at the front.
			String host = _hosts.get(0);
			_host.setValue(host);
			setUpForHost(host);
		}

		/*
		 * Install the listeners.
		 */
		checkIfCanSignIn();
		// Set again after checkIfCanSignIn, because that call clears the info text.
		_info.setText(info);
		// Handlers are installed only after the prefill above, so setting the host value during
		// construction does not fire them.
		_signIn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {
				logon();
			}
		});
		_transport.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				checkIfCanSignIn();
				// Switching transport resets the port to that transport's default, overwriting any
				// port that was typed or loaded.
				Transport t = transport();
				_port.setValue(t.defaultPort());
			}
		});
		// Picking or typing a host reloads that host's saved settings, if it has any.
		_host.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				String host = host();
				setUpForHost(host);
				checkIfCanSignIn();
			}
		});
		_port.intValueProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				checkIfCanSignIn();
			}
		});
		// Enter signs in only when all fields are filled; any other key just refreshes the button
		// state and clears the info text.
		_domain.setOnKeyReleased(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent ke) {
				if (checkIfCanSignIn()) {
					if (ke.getCode().equals(KeyCode.ENTER)) {
						logon();
					}
				}
			}
		});
		_domain.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

				// Reacts only when focus is lost. Passing null means the first provider returned
				// gets selected.
				if (!ObjectUtil.equals(oldValue, newValue) && !newValue) {
					listAuthProviders(null);
				}
			}
		});
		_user.setOnKeyReleased(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent ke) {
				if (checkIfCanSignIn()) {
					if (ke.getCode().equals(KeyCode.ENTER)) {
						logon();
					}
				}
			}
		});
		_pass.setOnKeyReleased(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent ke) {
				if (checkIfCanSignIn()) {
					if (ke.getCode().equals(KeyCode.ENTER)) {
						logon();
					}
				}
			}
		});

		grid.setMaxSize(WIDTH, HEIGHT);

		DropShadow ds = new DropShadow();
		ds.setOffsetY(8.0);
		ds.setOffsetX(8.0);
		ds.setColor(Color.rgb(40, 40, 40, 0.4));
		grid.setEffect(ds);

		// Radial shade that darkens from the top-left corner outwards behind the form.
		RadialGradient shadePaint = new RadialGradient(0, 0, 0.1, 0.1, 1, true, CycleMethod.NO_CYCLE,
				new Stop(1, Color.BLACK), new Stop(0, Color.rgb(0, 0, 0, 0.4)));
		grid.setBackground(new Background(new BackgroundFill(shadePaint, new CornerRadii(5.5), Insets.EMPTY)));

		BorderPane bp = new BorderPane();
		bp.setCenter(grid);
		bp.setBackground(new Background(new BackgroundFill(NiceColours.ARC_ORANGE, CornerRadii.EMPTY, Insets.EMPTY)));
		_parent = bp;
	}

	/**
	 * Copies a saved entry into the form; an unknown host leaves every field as it is. Focus goes
	 * to the first of domain and user that has no saved value, otherwise to password, and f
	 * records whether focus has already been placed. For example, a saved domain with no saved
	 * user focuses user, not password.
	 */
	protected void setUpForHost(String host) {
		ServerEntry se = entryForHost(host);
		if (se != null) {
			// Lowercased because the combo holds "http" and "https", while saveSettings stores the
			// enum name from transport().name().
			_transport.setValue(se.transport.toLowerCase());
			_port.setValue(se.port);
			boolean f = false;
			String domain = se.domain;
			if (domain == null) {
				_domain.requestFocus();
				f = true;
			} else {
				_domain.setText(domain);
			}
			String authProvider = se.authProvider;
			if (authProvider != null) {
				// The saved provider label is selected once the provider list arrives.
				listAuthProviders(authProvider);
			} else {
				hideProvider();
			}
			String user = se.user;
			if (user == null) {
				if (!f) {
					_user.requestFocus();
					f = true;

				}
			} else {
				_user.setText(user);
			}
			if (!f) {
				_pass.requestFocus();
			}
		}
	}

	/**
	 * Hides both the label and the picker.
	 */
	private void hideProvider() {
		// A hidden provider is no longer applied to the user sent at sign-in.
		_providerPicker.setValue(null);
		_providerPicker.setVisible(false);
		_providerName.setVisible(false);
		// Collapses the provider row; doProviders restores it with USE_COMPUTED_SIZE.
		_providerRow.setPrefHeight(0);
	}

	/**
	 * Reads the current host, transport, port and domain and asks AuthProvider.list for that
	 * server's providers. provider is the label to preselect, or null to select the first.
	 */
	protected void listAuthProviders(String provider) {
		String host = host();
		Transport t = transport();
		int port = port();
		String domain = domain();
		AuthProvider.list(domain, host, t, port, new AuthProvider.AuthProviderList() {

			@Override
			public void providers(Collection<AuthProvider> providers) {
				doProviders(providers, provider);
			}

		});
	}

	private void doProviders(Collection<AuthProvider> providers, String provider) {
		// Deferred with runLater so the controls are changed on the FX thread, whichever thread
		// delivers the callback.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				// Old labels are cleared first so the picker never mixes results from two domains.
				_providerPicker.getItems().clear();
				_providers = providers;
				if (CollectionUtil.isEmpty(providers)) {
					hideProvider();
				} else {
					_providerRow.setPrefHeight(Region.USE_COMPUTED_SIZE);
					_providerPicker.setVisible(true);
					_providerName.setVisible(true);
					_providerPicker.getItems().addAll(AuthProvider.labels(providers));
					if (provider == null) {
						_providerPicker.getSelectionModel().select(0);
					} else {
						_providerPicker.getSelectionModel().select(provider);
					}
				}
			}
		});
	}

	/**
	 * Leaves _servers null when there are no local properties or no login element; otherwise
	 * _servers ends up a non-null list.
	 */
	private void loadSettings() throws Throwable {
		XmlDoc.Element xe = LocalProperties.properties();
		if (xe != null) {
			xe = LocalProperties.properties().element("login");
		}
		if (xe == null) {
			return;
		}
		_servers = xe.elements("server", new Transformer<XmlDoc.Element, LoginScreen.ServerEntry>() {

			@Override
			public ServerEntry transform(XmlDoc.Element input) throws Throwable {
				return new ServerEntry(input);
			}
		});
		if (_servers == null) {
			_servers = new ArrayList<LoginScreen.ServerEntry>(0);
		}
	}

	/**
	 * Rebuilds the login element from scratch, with the current form values as the newest entry.
	 * Any failure is swallowed, so a failed save never affects a sign-in that has already
	 * succeeded.
	 */
	public void saveSettings() {
		try {
			XmlDoc.Element xe = LocalProperties.properties();
			if (xe == null) {
				return;
			}
			xe = xe.element("login");
			if (xe == null) {
				xe = new XmlDoc.Element("login");
				LocalProperties.properties().add(xe);
			}
			xe.clear();

			/*
			 * Add the new entry to the list.
			 */
			String current = host();
			if (StringUtil.isEmptyOrNull(current)) {
				// An empty host falls back to this machine's host name.
				current = InetAddress.getLocalHost().getHostName();
			}
			// A new entry always stores compress and proxy as false and always-trust as true.
			ServerEntry entry = new ServerEntry(current, transport().name(), port(), false, false, true, domain(),
					user(), provider());
			if (_servers == null) {
				_servers = new ArrayList<ServerEntry>();
			} else {
				// remove matches by address through ServerEntry.equals, so a host that is signed
				// into again moves to the top instead of appearing twice.
				_servers.remove(entry);
			}

			/*
			 * Add current at top.
			 */
			_servers.add(0, entry);

			/*
			 * Refresh the list of hosts.
			 */
			_hosts.setAll(Transform.transformNE(_servers, new Transformer<ServerEntry, String>() {

				@Override
				public String transform(ServerEntry se) throws Throwable {
					return se.server;
				}
			}));

			/*
			 * Keep N server entries only ..
			 */
			int count = 0;
			// Only the first 20 entries are written, while the in-memory list may be longer. With
			// 21 entries, the oldest is gone after the next load.
			int maxCount = 20;
			for (ServerEntry se : _servers) {
				se.save(xe);
				if (++count == maxCount) {
					break;
				}
			}
			LocalProperties.save();
		} catch (Throwable e) {
			return;
		}
	}

	/**
	 * Exact, case-sensitive match on the address; the first match wins.
	 */
	private ServerEntry entryForHost(String host) {
		if (CollectionUtil.isEmpty(_servers)) {
			return null;
		}
		for (ServerEntry se : _servers) {
			if (se.server.equals(host)) {
				return se;
			}
		}
		return null;
	}

	/**
	 * Maps the combo text to HTTP or HTTPS, ignoring case; any other text gives null.
	 */
	public Transport transport() {

		String v = _transport.getValue();
		if (v.equalsIgnoreCase(Transport.HTTP.name())) {
			return Transport.HTTP;
		} else if (v.equalsIgnoreCase(Transport.HTTPS.name())) {
			return Transport.HTTPS;
		}
		return null;
	}

	/**
	 * Prefers the editor text, because in an editable combo the typed text can differ from the
	 * committed value. Blank input gives null. Surrounding spaces are trimmed and the trimmed text
	 * is written back, so " srv " returns "srv" and the combo shows "srv".
	 */
	public String host() {

		String h = _host.getEditor().getText();
		if (StringUtil.isEmptyOrNull(h)) {
			h = _host.getValue();
		}
		if (StringUtil.isEmptyOrNullOrWhitespace(h)) {
			return null;
		}
		String h2 = h.trim();
		if (h2.length() != h.length()) {
			_host.setValue(h2);
		}
		return h2;
	}

	public String domain() {
		return _domain.getText();
	}

	public Integer port() {
		return _port.intValue();
	}

	private Node createHostAndPort() {

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER_LEFT);
		grid.setHgap(10);
		grid.setVgap(5);
		grid.setPadding(new Insets(5, 10, 5, 5));

		/*
		 * Transport
		 */
		ObservableList<String> transports = FXCollections.observableArrayList("http", "https");
		_transport = new ComboBox<String>(transports);
		_transport.setValue("http");
		_transport.setMinWidth(80);
		grid.add(_transport, 0, 0);

		/*
		 * Host
		 */
		_hosts = FXCollections.observableArrayList(_servers == null ? new ArrayList<String>(0)
				: Transform.transformNE(_servers, new Transformer<ServerEntry, String>() {

					@Override
					public String transform(ServerEntry se) throws Throwable {
						return se.server;
					}
				}));
		_host = new ComboBox<String>(_hosts);
		_host.setEditable(true);
		_host.setPrefWidth(WIDTH);
		grid.add(_host, 1, 0);

		/*
		 * Port
		 */
		_port = new IntegerField(1, 65535);
		_port.setMinWidth(60);
		_port.setMaxWidth(60);
		_port.setValue(Transport.HTTP.defaultPort());
		grid.add(_port, 2, 0);

		grid.setBorder(new Border(new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, new CornerRadii(5),
				new BorderWidths(0.5))));
		grid.setPrefWidth(WIDTH);

		return grid;
	}

	private Node createDomainUserPass() {

		_dupGrid = new GridPane();
		_dupGrid.setAlignment(Pos.CENTER_RIGHT);
		_dupGrid.setHgap(10);
		_dupGrid.setVgap(5);
		_dupGrid.setPadding(new Insets(5, 10, 5, 20));

		int row = 0;

		/*
		 * Domain
		 */
		Text domainName = new Text("Domain:");
		domainName.setFill(Color.SILVER);
		_dupGrid.add(domainName, 0, row);
		_domain = new TextField();
		_dupGrid.add(_domain, 1, row++);

		/*
		 * Providers
		 */
		_providerName = new Text("Provider:");
		_providerName.setFill(Color.SILVER);
		_providerName.setVisible(false);
		_dupGrid.add(_providerName, 0, row);
		// Starts collapsed because no providers are known yet. It becomes the second row
		// constraint, matching the provider row at index 1.
		_providerRow = new RowConstraints(0);
		_providerPicker = new ComboBox<String>();
		_providerPicker.setVisible(false);
		_dupGrid.add(_providerPicker, 1, row++);

		/*
		 * User
		 */
		Text userName = new Text("User:");
		userName.setFill(Color.SILVER);
		_dupGrid.add(userName, 0, row);
		_user = new TextField();
		_dupGrid.add(_user, 1, row++);

		/*
		 * Pass
		 */
		Text pw = new Text("Password:");
		pw.setFill(Color.SILVER);
		_dupGrid.add(pw, 0, row);
		_pass = new PasswordField();
		_dupGrid.add(_pass, 1, row++);
		_dupGrid.setBorder(new Border(new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, new CornerRadii(5),
				new BorderWidths(0.5))));
		_dupGrid.setBackground(new Background(new BackgroundFill(NiceColours.GREY_333, CornerRadii.EMPTY, Insets.EMPTY)));
		_dupGrid.setPrefWidth(WIDTH);

		/*
		 * Scale for provider
		 */
		_dupGrid.getRowConstraints().setAll(new RowConstraints(), _providerRow, new RowConstraints(),
				new RowConstraints());

		return _dupGrid;
	}

	/**
	 * Clears the info text on every call, so callers that want a message must set it afterwards.
	 * Returns whether Sign in was enabled, which the key handlers use to decide on Enter.
	 */
	private boolean checkIfCanSignIn() {

		_info.setText(null);
		if (anyLoginFieldIsEmpty()) {
			_signIn.setDisable(true);
			return false;
		}
		_signIn.setDisable(false);
		return true;
	}

	/**
	 * Provider is not required; every other field is.
	 */
	private boolean anyLoginFieldIsEmpty() {
		if (StringUtil.isEmptyOrNull(_transport.getValue())) {
			return true;
		}
		if (host() == null) {
			return true;
		}
		if (!_port.hasValue()) {
			return true;
		}
		if (StringUtil.isEmptyOrNull(_domain.getText())) {
			return true;
		}
		if (StringUtil.isEmptyOrNull(_user.getText())) {
			return true;
		}
		if (StringUtil.isEmptyOrNull(_pass.getText())) {
			return true;
		}
		return false;
	}

	/**
	 * Sends the user name prefixed with the chosen provider. Success saves settings; failure shows
	 * the message in red.
	 */
	private void logon() {

		Transport t = Transport.transport(_transport.getValue());
		doLogon(t, host(), port(), domain(), formattedProviderName(user()), password(), new LogonResponseHandler() {

			@Override
			public void succeeded() {
				saveSettings();
			}

			@Override
			public void failed(String msg) {
				_info.setFill(Color.FIREBRICK);
				_info.setText(msg);
			}
		});
	}

	/**
	 * With a matching provider whose formatedName is N and a user U, the result is "N:U". With no
	 * selection, or a label not found in _providers, the user is returned unchanged.
	 */
	private String formattedProviderName(String user) {
		if (_providerPicker == null) {
			return user;
		}
		String pl = _providerPicker.getValue();
		if (pl == null) {
			return user;
		}
		AuthProvider p = AuthProvider.fromLabel(_providers, pl);
		if (p == null) {
			return user;
		}
		return p.formatedName() + ":" + user;

	}

	private String user() {
		return _user.getText();
	}

	/**
	 * Returns the picker label, which saveSettings stores and setUpForHost later preselects.
	 */
	private String provider() {
		if (_providerPicker == null) {
			return null;
		}
		return _providerPicker.getValue();
	}

	private String password() {
		return _pass.getText();
	}

	/**
	 * Implemented by subclasses to perform the logon. They report through rh, and a call to
	 * succeeded triggers saveSettings.
	 */
	protected abstract void doLogon(Transport transport, String host, int port, String domain, String user,
			String password, LogonResponseHandler rh);

	@Override
	public Region scene() {
		return _parent;
	}

	/**
	 * Disables transport, host, port, domain and user so that only the password can be re-entered.
	 * Clearing the password leaves Sign in disabled until it is typed again, and the message is
	 * shown in red after checkIfCanSignIn has cleared the info text.
	 */
	public void setLockToPrevious(String info) {

		_transport.setDisable(true);
		_domain.setDisable(true);
		_port.setDisable(true);
		_user.setDisable(true);
		_host.setDisable(true);
		_pass.setText("");
		checkIfCanSignIn();
		if (_info != null) {
			_info.setFill(Color.FIREBRICK);
			_info.setText(info);
		}
	}
}
