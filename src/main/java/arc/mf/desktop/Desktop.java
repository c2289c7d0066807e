/*
 * Runs the JavaFX desktop client: it sizes the main window, shows a login screen, and after a
 * successful logon swaps in the scene supplied by the ApplicationConfiguration. Each scene is
 * wrapped in a freshly built layout of menu bar, content and system tray, and _currentScene
 * records which one is showing. Session expiry and logout both go back through logonThen.
 * logonThen keeps the scene being left in _previousScene, so after expiry that scene can be
 * restored, while logout clears it so a fresh scene is loaded. setApplication must run before
 * start, because both the login icon and the loaded scene come from it.
 */
package arc.mf.desktop;

import arc.mf.client.gui.LocalProperties;
import arc.mf.desktop.server.LogonResponseHandler;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.server.SessionExpiredHandler;
import arc.mf.desktop.server.Transport;
import arc.mf.desktop.ui.login.LoginScreen;
import arc.mf.desktop.ui.login.SplashScreen;
import arc.mf.desktop.ui.systray.SystemTray;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.desktop.ui.widgets.SessionMonitor;
import arc.utils.ActionListener;
import arc.utils.Manifest;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class Desktop extends Application {

	private Stage _primary;
	private HasScene _currentScene;
	private HasScene _previousScene;
	private LoginScreen _login;
	private MenuItem _logoutMenuItem;
	private ApplicationConfiguration _application;

	/**
	 * version() and buildDate() are read from the jar manifest by key; version() is also shown on
	 * the login screen.
	 */
	public static String version() {
		return Manifest.manifest().get("version");
	}

	public static String buildDate() {
		return Manifest.manifest().get("build-time");
	}

	public Desktop() {
	}

	public void setApplication(ApplicationConfiguration application) {
		_application = application;
	}

	@Override
	public void start(final Stage primaryStage) throws Exception {
		// Local properties are pointed at the user's home before anything else, and a failure
		// there stops start with a checked exception wrapping the cause.
		try {
			LocalProperties.setLocationToUserHome("adesktop");
		} catch (Throwable e) {
			throw new Exception(e);
		}
		primaryStage.setTitle("Mediaflux\u00ae - Explorer");
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				// EndSession.quit either exits the JVM or returns false, so reaching consume means
				// the user declined and the window stays open.
				if (!EndSession.quit(primaryStage.getOwner())) {
					event.consume();
				}
			}
		});
		_primary = primaryStage;
		Rectangle2D primaryScreenBounds = Screen.getPrimary()
				.getVisualBounds();
		// Example: a 1920x1040 visual area gives a 1152x832 window.
		primaryStage.setWidth(primaryScreenBounds.getWidth() * 0.6);
		primaryStage.setHeight(primaryScreenBounds.getHeight() * 0.8);
        // A call that finds its session invalid comes back here and puts the login screen over the
        // current scene, with the reason shown.
        Session.setLogonHandler(new SessionExpiredHandler() {
            @Override
            public void handleThen(ServiceCall sc) {
                logonThen(sc, "Session expired");
            }
        });
		// The login screen is installed before the stage is shown, so the window opens on it.
		logonThen(null, null);
		primaryStage.show();
		SystemTray.add(new SessionMonitor());
	}

    private void logonThen(final ServiceCall sc, String reason) {
        // Remembers the scene being left so a successful logon can return to it. The login screen
        // is built once and reused; later calls only pass the reason through setLockToPrevious.
        _previousScene = _currentScene;
        if (_login == null) {
            _login = new LoginScreen(version(), reason, applicationIcon()) {
                @Override
                protected void doLogon(Transport t, String host, int port,
                        String domain, String user, String pass,
                        final LogonResponseHandler rh) {
                    // On success the caller's handler runs first. Then the remembered scene is
                    // restored, or, on a first logon or after logout, the application scene is
                    // loaded, and only then is Logout enabled. Session.logon reports anything
                    // thrown here through failed.
                    Session.logon(t, host, port, domain, user, pass, new LogonResponseHandler() {
                        @Override
                        public void succeeded() throws Throwable {
                            if (rh != null) {
                                rh.succeeded();
                            }
                            if (_previousScene != null) {
                                setCurrentScene(_previousScene);
                            } else {
                            	HasScene scene = loadScene();
                                setCurrentScene(scene);
                            }
                            _logoutMenuItem.setDisable(false);
                        }
                        
                        @Override
                        public void failed(String msg) {
                            if (rh != null) {
                                rh.failed(msg);
                            }
                        }
                    });
                }
            };
        } else {
            _login.setLockToPrevious(reason);
        }
        setCurrentScene(_login);
    }

	/**
	 * Both helpers need setApplication to have run; without it they throw AssertionError instead
	 * of returning null.
	 */
	private String applicationIcon() {
		if (_application == null) {
			throw new AssertionError("No scene loader declared");
		}
		return _application.icon();
	}

	private HasScene loadScene() throws Throwable {
		if (_application == null) {
			throw new AssertionError("No scene loader declared");
		}
		return _application.load();
	}

	public void setCurrentScene(final HasScene scene) {
		// The work is handed to ApplicationThread, so _currentScene changes when the runnable
		// runs, which need not be before this method returns. A null scene changes neither the
		// stage nor _currentScene.
		ApplicationThread.execute(new Runnable() {
			@Override
			public void run() {
				if (scene == null) {
					loadInitialScreen();
				} else {
					// The new Scene takes the stage's current size, so swapping scenes does not
					// resize the window.
					double width = _primary.getWidth();
					double height = _primary.getHeight();
					Region content = scene.scene();
					VBox layout = new VBox();
					// A new menu bar is built on every swap, so _logoutMenuItem afterwards refers
					// to that bar's item, which starts disabled.
					layout.getChildren().add(aboutMenu());
					layout.getChildren().add(content);
					layout.getChildren().add(SystemTray.tray());
					// Only the content grows; the menu bar and tray keep their preferred heights.
					VBox.setVgrow(content, Priority.ALWAYS);
					Scene newScene = new Scene(layout, width, height);
					_primary.setScene(newScene);
					_currentScene = scene;
				}
			}
		});
	}
	
	private HasScene loadInitialScreen() {
		return new SplashScreen();
	}

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * About, Quit and Logout all take their owner window from the scene now showing, so they
	 * depend on _currentScene being set.
	 */
	private MenuBar aboutMenu() {
		Menu menu = new Menu("Mediaflux");
		MenuItem aboutItem = new MenuItem("About");
		aboutItem.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				About.show(applicationIcon(), _currentScene.scene().getScene().getWindow());
			}
		});
		MenuItem quitItem = new MenuItem("Quit");
		quitItem.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				EndSession.quit(_currentScene.scene().getScene().getWindow());
			}
		});
		_logoutMenuItem = new MenuItem("Logout");
		_logoutMenuItem.setDisable(true);
		_logoutMenuItem.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				EndSession.logout(_currentScene.scene().getScene().getWindow(), new ActionListener() {
					@Override
					public void executed(boolean succeeded) {
						if (succeeded) {
							// A confirmed logout drops the login screen and the current scene, so
							// logonThen builds a new login screen and records no previous scene,
							// and the next logon loads a fresh application scene.
							_login = null;
							_currentScene = null;
							_logoutMenuItem.setDisable(true);
							logonThen(null, null);
						}
					}
				});
			}
		});
		menu.getItems().addAll(aboutItem, quitItem, _logoutMenuItem);
		MenuBar bar = new MenuBar(menu);
		bar.setPrefWidth(Double.MAX_VALUE);
		bar.setPrefHeight(10);
		return bar;
	}

}
