/*
 * An HBox that shows either the current session as "user - host:port" plus its encryption state,
 * or "not connected". It switches between the two when Session's connectivity listener fires. Each
 * update replaces the single Text child on the FX thread.
 */
package arc.mf.desktop.ui.widgets;

import arc.mf.desktop.server.ServerConnectivityListener;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.ui.util.ApplicationThread;

import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class SessionMonitor extends HBox {

    public SessionMonitor() {
        // 3 px spacing between children and 3 px padding on the left.
        super(3);
        setPadding(new Insets(0, 0, 0, 3));
        // Starts in the disconnected state even if a session is already open; the text changes
        // only on the next listener callback.
        disconnected();
        Session.addListener(new ServerConnectivityListener() {

            @Override
            public void disconnected() {
                SessionMonitor.this.disconnected();
            }

            @Override
            public void connected() {
                SessionMonitor.this.connected();
            }
        });
    }

    private void connected() {

        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {

                String u = Session.user();
                String h = Session.host();
                String p = String.valueOf(Session.port());
                Boolean b = Session.encrypted();

                String e;

                // A null encryption state shows nothing and leaves a trailing space. Example: user
                // "admin", host "h", port 443 and false give "admin - h:443 NOT ENCRYPTED".
                if (b == null) {
                    e = "";
                } else {
                    if (b) {
                        e = "ENCRYPTED";
                    } else {
                        e = "NOT ENCRYPTED";
                    }
                }

                String t = u + " - " + h + ":" + p + " " + e;
                getChildren().clear();
                getChildren().add(new Text(t));
            }
        });


    }

    private void disconnected() {

        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {
                getChildren().clear();
                getChildren().add(new Text("not connected"));
            }
        });
    }

}
