/*
 * Holds dialog settings with defaults: OK and Cancel labels, modal, action enabled, 400 by 300, no
 * scrolling. Callers fill it through the constructors and setters, and the code that posts a
 * dialog reads it back. Modal, actionEnabled and the scroll policy have no setters, so they keep
 * their defaults.
 */
package arc.gui.dialog;

import arc.gui.ValidatedInterfaceComponent;
import arc.gui.image.Image;
import arc.gui.image.StandardImages;
import arc.gui.jfx.widget.scroll.ScrollPolicy;
import arc.mf.client.util.AsynchronousAction;

import javafx.scene.Node;
import javafx.stage.Window;

/**
 * Everything needed to post a dialog: the content (or a validated interface supplying it and the
 * action button's state), the labels, the size and the action run by the button. The type picks
 * the icon shown beside the content.
 */
public class DialogProperties {

    /**
     * Each type carries the icon shown beside the content; CONFIRM uses the question image.
     */
    public static enum Type {
        CONFIRM(StandardImages.QUESTION);

        private Image _icon;

        private Type(Image icon) {
            _icon = icon;
        }

        public Image icon() {
            return _icon;
        }
    }

    private Type _type;
    private String _title;
    /**
     * Holds the component's GUI node when the dialog is built from a validated component.
     */
    private Node _content;
    private ValidatedInterfaceComponent _vic;
    private Window _owner;
    private String _buttonLabel = "OK";
    private String _cancelLabel = "Cancel";
    private boolean _modal = true;
    private boolean _actionEnabled = true;
    private int _width = 400;
    private int _height = 300;
    private ScrollPolicy _scrollPolicy = ScrollPolicy.NONE;
    private AsynchronousAction _action;

    public DialogProperties(Type type, String title, Node content) {
        _type = type;
        _title = title;
        _content = content;
    }

    /**
     * Content is fetched from vic.gui() once, here, which may throw; the component is also kept so
     * validatedInterface can return it.
     */
    public DialogProperties(Type type, String title, ValidatedInterfaceComponent vic) throws Throwable {
        this(type, title, vic.gui());
        _vic = vic;
    }

    public DialogProperties(String title, ValidatedInterfaceComponent vic) throws Throwable {
        // Leaves the type null, so icon() returns null.
        this(null, title, vic);
    }

    public Image icon() {
        // A null type yields no icon instead of a NullPointerException.
        return _type == null ? null : _type.icon();
    }

    public String title() {
        return _title;
    }

    public Node content() {
        return _content;
    }

    public ValidatedInterfaceComponent validatedInterface() {
        return _vic;
    }

    public Window owner() {
        return _owner;
    }

    public void setOwner(Window owner) {
        _owner = owner;
    }

    public String buttonLabel() {
        return _buttonLabel;
    }

    public void setButtonLabel(String label) {
        _buttonLabel = label;
    }

    public String cancelLabel() {
        return _cancelLabel;
    }

    public void setCancelLabel(String label) {
        _cancelLabel = label;
    }

    public boolean modal() {
        return _modal;
    }

    public boolean actionEnabled() {
        return _actionEnabled;
    }

    public int width() {
        return _width;
    }

    public void setWidth(int width) {
        _width = width;
    }

    public int height() {
        return _height;
    }

    public void setHeight(int height) {
        _height = height;
    }

    /**
     * Sets both dimensions at once; for example, setSize(600, 400) replaces the 400 by 300
     * default.
     */
    public void setSize(int width, int height) {
        _width = width;
        _height = height;
    }

    public ScrollPolicy scrollPolicy() {
        return _scrollPolicy;
    }

    public AsynchronousAction action() {
        return _action;
    }

    /**
     * The action run by the button; null until it is set.
     */
    public void setButtonAction(AsynchronousAction action) {
        _action = action;
    }
}
