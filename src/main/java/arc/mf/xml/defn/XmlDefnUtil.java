package arc.mf.xml.defn;

import arc.gui.jfx.widget.util.TextUtil;

import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Widgets describing definition nodes (used for tooltips over XML documents).
 */
public class XmlDefnUtil {

    public static String elementIcon() {
        return "<>";
    }

    public static String attributeIcon() {
        return "@";
    }

    /**
     * A row of the icon (a bold symbol) and the label.
     */
    public static javafx.scene.Node iconAndLabel(String icon, String label) {
        Text i = new Text(icon);
        TextUtil.setBold(i);
        return new HBox(4, i, new Text(label));
    }

    /**
     * Name (with icon), optionally path, then type, description and instructions of a node.
     */
    public static javafx.scene.Node infoWidget(Node n, boolean showPath) {
        VBox vb = new VBox(2);
        vb.getChildren().add(iconAndLabel(n instanceof Attribute ? attributeIcon() : elementIcon(), n.labelOrName(false)));
        if (showPath && n.path() != null) {
            vb.getChildren().add(new Text("Path: " + n.path()));
        }
        if (n.type() != null) {
            vb.getChildren().add(new Text("Type: " + n.type().displayName()));
        }
        if (n.description() != null) {
            vb.getChildren().add(new Text(n.description()));
        }
        if (n.instructions() != null) {
            Text t = new Text(n.instructions());
            TextUtil.setItalic(t);
            vb.getChildren().add(t);
        }
        return vb;
    }

}
