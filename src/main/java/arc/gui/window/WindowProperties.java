/*
 * Collects owner, title, size and content through setters, then createStage builds a JavaFX Stage
 * from them without showing it. Owner and title are applied only when they have been set.
 */
package arc.gui.window;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * What a window is made from: owner, title, size and content. createStage builds it.
 */
public class WindowProperties {

    private Window _owner;
    private String _title;
    private double _width;
    private double _height;
    private boolean _canBeClosed = true;
    /**
     * Must be set before createStage, because a JavaFX Scene rejects a null root.
     */
    private Parent _content;

    public WindowProperties() {
    }

    public Window ownerWindow() {
        return _owner;
    }

    public void setOwnerWindow(Window owner) {
        _owner = owner;
    }

    public String title() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public void setSize(double width, double height) {
        _width = width;
        _height = height;
    }

    public void setCanBeClosed(boolean canBeClosed) {
        _canBeClosed = canBeClosed;
    }

    public void setContent(Parent content) {
        _content = content;
    }

    /**
     * A size of 0 (not set) lets the content decide.
     */
    public Stage createStage() {
        Stage s = new Stage();
        if (_owner != null) {
            // initOwner is allowed only before the stage is shown, so it is applied here, before
            // the stage is returned.
            s.initOwner(_owner);
        }
        if (_title != null) {
            s.setTitle(_title);
        }
        // Both dimensions must be positive; for example, 500 by 0 falls through to a scene sized
        // by its content.
        if (_width > 0 && _height > 0) {
            s.setScene(new Scene(_content, _width, _height));
        } else {
            s.setScene(new Scene(_content));
        }
        return s;
    }
}
