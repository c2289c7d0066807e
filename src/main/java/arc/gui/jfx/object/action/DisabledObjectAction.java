/*
 * Builds the panel shown when an action cannot be performed. A disabled image sits beside a text
 * flow with a bold heading and the reason, and the flow is sized 50 pixels smaller than the given
 * width and height.
 */
package arc.gui.jfx.object.action;

import arc.gui.image.StandardImages;
import arc.gui.jfx.widget.util.TextUtil;
import arc.gui.object.action.ActionInterface;
import arc.gui.object.action.DisabledActionInterface;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class DisabledObjectAction<T> extends DisabledActionInterface<T> {
        
    private HBox _gui;
    
    public DisabledObjectAction(ActionInterface<T> a, String reason, int width, int height)  {
        super(a, reason, width, height);
        
        // For an action named "Destroy" on object x with reason "locked", the heading is "Cannot
        // destroy x" and the second text is ": x locked"; with no object they become "Cannot
        // destroy" and " locked".
        Object o = object();
        String m = "Cannot " + a.actionName().toLowerCase();
        if (o!=null) {
            m = m + " " + object().idToString();
        }
        Text mt1 = new Text(m);
        TextUtil.setBold(mt1);
        
        m = "";
        if (a.object()!=null) {
            m+=": " + a.object().idToString();
        }
        m+=" " + reason;
        
        Text mt2 = new Text(m);
                
        TextFlow tf = new TextFlow(mt1, mt2);
        tf.setPrefSize(width-50, height-50);        
        
        _gui = new HBox(10);
        ObservableList<Node> children = _gui.getChildren();
        // A new node from a copy of the image is added, since a JavaFX node can have only one
        // parent.
        children.addAll(StandardImages.DISABLED.copy().nodeCopy(), tf);
    }


    @Override
    public Node gui() {
        return _gui;
    }

}
