/*
 * Shows a modal error dialog for a throwable, but only while Session reports a connection. The
 * header holds the context and the content lists the message of each throwable in the cause chain.
 * An expandable area holds the full stack trace followed by the application manifest, laid out in
 * two columns. A static flag suppresses a second dialog while one is open, and the text of the
 * details toggle is set both on expand and shortly after the dialog appears.
 */
package arc.mf.desktop.ui.widgets;

import arc.mf.desktop.server.Session;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.Manifest;
import arc.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Alert;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class ExceptionAlert {

    private static final double WIDTH = 600.0;

    private ExceptionAlert() {
    }

    /**
     * Read and written only inside show, which runs on the FX thread; true while a dialog is
     * waiting for the user.
     */
    private static boolean _inException = false;

    public static void alert(final String context, final Throwable ex) {

        // Errors raised while not connected are dropped, with no dialog and no stack trace.
        if (Session.connected()) {

            // Always queued, even from the FX thread; any failure while building or showing the
            // dialog is printed instead of propagating to the caller.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    try {
                        show(context, ex);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    private static void show(String context, Throwable ex) {

        // Errors raised while a dialog is already open are ignored rather than stacking further
        // dialogs.
        if (_inException) {
            return;
        }

        _inException = true;

        ex.printStackTrace();

        // Create expandable Exception.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String exceptionText = sw.toString() + "\n\n" + manifest();


        // The header falls back to the exception message, then to "-- unknown --" when both are
        // null.
        if (context == null) {
            context = ex.getMessage();
        }

        if (context == null) {
            context = context == null ? "-- unknown --" : context;
        }

        context = "Context: " + context;

        String br = "cause: ";
        String causes = "";
        // Walks the cause chain. Each message is truncated, and a blank message falls back to
        // toString. Example: a message "disk full" whose cause has no message gives "cause: disk
        // full\ncaused by: java.io.IOException".
        while (ex != null) {

            String cause = truncate(ex.getMessage());

            if (StringUtil.isEmptyOrNullOrWhitespace(cause)) {
                cause = ex.toString();
            }

            // Advanced before the continue, so a skipped entry still moves the loop on.
            ex = ex.getCause();

            if (StringUtil.isEmptyOrNullOrWhitespace(cause)) continue;

            causes = causes + br + cause;

            br = "\ncaused by: ";
        }


        Label label = new Label("The exception stacktrace was:");

        TextArea exceptionDetails = new TextArea(exceptionText);
        exceptionDetails.setEditable(false);
        exceptionDetails.setWrapText(true);

        exceptionDetails.setMaxWidth(Double.MAX_VALUE);
        exceptionDetails.setMaxHeight(Double.MAX_VALUE);
        GridPane.setVgrow(exceptionDetails, Priority.ALWAYS);
        GridPane.setHgrow(exceptionDetails, Priority.ALWAYS);

        GridPane expContent = new GridPane();
        expContent.setMaxWidth(Double.MAX_VALUE);
        expContent.add(label, 0, 0);
        expContent.add(exceptionDetails, 0, 1);

        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("An error has occurred");
        alert.setHeaderText(context);
        alert.setContentText(causes);

        // Set expandable Exception into the dialog pane.
        final DialogPane dp = alert.getDialogPane();

        dp.setExpandableContent(expContent);


        dp.setPrefWidth(WIDTH);
        dp.setMaxWidth(WIDTH * 2);

        // The details button is found by its CSS class; if the lookup returns null, the button
        // keeps its default text.
        dp.expandedProperty().addListener(new ChangeListener<Boolean>() {


            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                Hyperlink db = (Hyperlink) alert.getDialogPane().lookup(".details-button");
                if (db == null) return;
                db.setText(newValue ? "Hide error details" : "Show error details");
            }


        });

        // Set the initial text of the details button once the dialog exists.
        ApplicationThread.executeAsync(new Runnable() {

            @Override
            public void run() {

                // Runs on the FX thread about 10 ms later, by which time showAndWait has put the
                // dialog on screen and the button exists.
                Hyperlink db = (Hyperlink) alert.getDialogPane().lookup(".details-button");

                if (db == null) return;

                db.setText("Show error details");

            }
        });

        // Blocks until the user closes the dialog; only then is the flag cleared, allowing a new
        // dialog.
        alert.showAndWait();

        _inException = false;
    }

    /**
     * A message of 70 or more characters keeps its first 67 and gets " ..." appended, so a
     * 100-character message becomes 71 characters long.
     */
    private static String truncate(String s) {
        if (s == null) return null;
        int l = s.length();
        if (l < 70) return s;
        return s.substring(0, 67) + " ...";
    }

    private static String manifest() {

        Manifest mf = Manifest.manifest();
        StringBuffer sb = new StringBuffer();
        Iterator<String> it = mf.keys().iterator();
        while (it.hasNext()) {

            String line = "";
            String key = it.next();
            String value = mf.get(key);

            line = write(line, key, 32);
            line = line + value;

            sb.append(line + "\n");
        }

        return sb.toString();
    }

    /**
     * Appends the value and one space, then pads with spaces until the line has grown by
     * columnWidth. Example: an empty line with key "Version" gives 7 characters, a space and 24
     * more spaces, 32 in all. A value of columnWidth or more characters keeps only its single
     * trailing space.
     */
    private static String write(String line, String value, int columnWidth) {
        int lw = line.length();
        if (value == null) {
            value = "";
        }
        line = line + value + " ";
        while (line.length() < (lw + columnWidth)) {
            line = line + " ";
        }
        return line;
    }

}
