package arc.gui.jfx.widget;

import arc.gui.form.FieldDefinition;
import arc.gui.form.FormItem;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.StringUtil;

import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Utility for adding tooltips to JFX widgets.
 *
 */
public class TooltipUtil {

    /**
     * Interface allowing user to receive newly created Tooltip.
     *
     */
    public static interface TooltipCreateListener {

        /**
         * Called with the Tooltip just installed. Keep it if the tooltip must be removed later
         * through uninstall.
         */
        public void created(Tooltip t);
    }

    public static void install(Node n, String tip) {
        install(n, tip, null);
    }

    /**
     * Installs the given tooltip into the node.
     * <p>
     * <strong>NOTE:</strong>
     * This method executes on the JFX main thread if not already executing on this thread.
     *
     * @param n Node requiring tooltip
     * @param tip Tooltip text
     * @param l Optional listener to receive new Tooltip reference.
     */
    public static void install(final Node n, final String tip, final TooltipCreateListener l) {
        // A blank or whitespace-only tip installs nothing, and the listener is never called.
        if (n == null || StringUtil.isEmptyOrNullOrWhitespace(tip)) {
            return;
        }
        // The Tooltip exists only inside this Runnable, so the listener is the only way for a
        // caller to get it back.
        ApplicationThread.execute(new Runnable() {

            @Override
            public void run() {
                Tooltip t = new Tooltip(tip);
                Tooltip.install(n, t);
                if (l != null) {
                    l.created(t);
                }
            }

        });
    }

    public static void install(Node n, Node g) {
        install(n, g, 0, 0, null);
    }

    public static void install(final Node n, final Node g, final TooltipCreateListener l) {
        install(n, g, 0, 0, l);
    }

    /**
     * Installs the given graphic into the node as a tooltip.<br>
     * <strong>NOTE:</strong> If either the Node or the graphic are null, this method immediately
     * returns and does not execute.
     * <p>
     * <strong>NOTE:</strong> This method executes on the JFX main thread if not already executing
     * on this thread.
     *
     * @param n Node requiring tooltip
     * @param g Tooltip graphic
     * @param showDelay Not used.
     * @param hideDelay Not used.
     * @param l Optional listener to recieve newly created Tooltip reference.
     */
    public static void install(final Node n, final Node g, int showDelay, int hideDelay, final TooltipCreateListener l) {
        // The delay arguments are ignored; both short overloads pass 0.
        if (n == null || g == null) {
            return;
        }
        ApplicationThread.execute(new Runnable() {

            @Override
            public void run() {
                Tooltip t = new Tooltip();
                // GRAPHIC_ONLY shows only the graphic; the Tooltip text is never set.
                t.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                t.setGraphic(g);
                Tooltip.install(n, t);
                if (l != null) {
                    l.created(t);
                }
            }

        });
    }

    /**
     * Helper method to install a help tooltip for use with fields.
     *
     * @param defn The field definition.
     * @param item The form item.
     * @param n The object node.
     */
    public static void helpTooltip(final FieldDefinition defn, final FormItem item, final Node n) {
        // Unlike the other install methods, this one takes no listener, so this tooltip cannot
        // later be passed to uninstall.
        if (n == null || defn == null || item == null) {
            return;
        }
        ApplicationThread.execute(new Runnable() {

            @Override
            public void run() {
                Tooltip t = new Tooltip();
                t.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                VBox tf = new VBox();
                // Prefix for every line after the first. The first line shown has no leading
                // newline, and each later one starts with "\n" so the stacked texts are spaced
                // apart. Example: name "Age" and a type give "Age", then "\nField data type: ...".
                String br = "";
                if (defn != null) {
                    String name = defn.name();
                    String desc = defn.description();
                    boolean mandatory = defn.mandatory();
                    if (!StringUtil.isEmptyOrNullOrWhitespace(name)) {
                        Text txt = new Text(name);
                        txt.setFont(Font.font(null, FontWeight.BOLD, 11));
                        txt.setFill(Color.WHITE);
                        tf.getChildren().add(txt);
                        br = "\n";
                    }
                    if (defn.type() != null) {
                        Text txt = new Text(br + "Field data type: " + defn.type().displayName());
                        txt.setFont(Font.font(null, FontWeight.NORMAL, 11));
                        txt.setFill(Color.WHITE);
                        tf.getChildren().add(txt);
                        br = "\n";
                        // The detailed help is preferred and the summary is the fallback. If both
                        // are null, this line is left out.
                        String typeHelpText = defn.type().detailedHelpText();
                        if (typeHelpText == null) {
                            typeHelpText = defn.type().summaryHelpText();
                        }
                        if (typeHelpText != null) {
                            Text txt2 = new Text(br + typeHelpText);
                            txt2.setFont(Font.font(null, FontWeight.NORMAL, 11));
                            txt2.setFill(Color.WHITE);
                            tf.getChildren().add(txt2);
                            br = "\n";
                        }
                    }
                    if (!StringUtil.isEmptyOrNullOrWhitespace(desc)) {
                        Text txt = new Text(br + desc);
                        txt.setFont(Font.font(null, FontWeight.NORMAL, 11));
                        txt.setFill(Color.WHITE);
                        tf.getChildren().add(txt);
                        br = "\n";
                    }
                    // Always added when a definition is given, even if nothing was added above it.
                    Text txt = new Text(br + "This field is " + (mandatory ? "mandatory" : "optional"));
                    txt.setFont(Font.font(null, FontPosture.ITALIC, 11));
                    txt.setFill(Color.WHITE);
                    tf.getChildren().add(txt);
                    br = "\n";
                }
                // The form item's help text comes last, after all the definition lines.
                if (item != null) {
                    if (!StringUtil.isEmptyOrNullOrWhitespace(item.helpText())) {
                        Text txt = new Text(br + item.helpText());
                        txt.setFont(Font.font(null, FontWeight.NORMAL, 11));
                        txt.setFill(Color.WHITE);
                        tf.getChildren().add(txt);
                        br = "\n";
                    }
                }
                t.setGraphic(tf);
                Tooltip.install(n, t);
            }

        });
    }

    /**
     * Needs the same Tooltip instance that was installed, which callers get from
     * TooltipCreateListener.
     */
    public static void uninstall(final Node n, final Tooltip t) {
        if (n == null || t == null) {
            return;
        }
        ApplicationThread.execute(new Runnable() {

            @Override
            public void run() {
                Tooltip.uninstall(n, t);
            }

        });
    }
}
