/*
 * Wraps a MetadataForm in a scrollable editor panel, with a red error line and two check boxes
 * that relax validation for invalid or missing mandatory metadata. Change events from the inner
 * form are relayed to this component's own listener registry. A MustBeValid registered with the
 * base class reports the inner form's changed state and validity through that registry. Each
 * validity check writes the reason for any issue into the error line, or clears it when the form
 * is valid. Saving delegates to the inner form's XML output.
 */
package arc.mf.widgets.asset.forms;

import arc.exception.ThrowableUtil;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.TextUtil;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.meta.MetadataEditorType;
import arc.xml.XmlWriter;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class AssetMetadataForm extends ValidatedInterfaceComponent {

    /**
     * Every query below checks this for null and falls back to defaults: not changed, valid, no
     * allowances, nothing saved.
     */
    private MetadataForm _md;
    /**
     * Listeners attached through the MustBeValid below are stored here and fired whenever the
     * inner form reports a change.
     */
    private StateChangeListenerRegistry _sl = new StateChangeListenerRegistry();
    private Pane _gui;
    private Text _formMessage;

    public AssetMetadataForm(NamespaceRef ns, FormLayoutProvider lp, Asset a, List<? extends MetadataDefinition> ts,
                             List<MetadataDocumentRef> md, MetadataEditorType met) throws Throwable {
        _md = new MetadataForm(ns, lp, a, ts, md, met);
        // Relaying inner changes to the registry is how whatever the base class attached through
        // the MustBeValid learns that the form was edited.
        _md.addChangeListener(new StateChangeListener() {
            @Override
            public void notifyOfChangeInState() throws Throwable {
                _sl.changed();
            }
        });
        ScrollPane sp = new ScrollPane();
        sp.setPrefSize(560, 478);
        Node mdg = _md.gui();
        // The wrapper's minimum width of 560 matches the scroll pane's preferred width, and the
        // 2-pixel margin separates the form from the scroll pane border.
        StackPane c = new StackPane(mdg);
        c.setMinWidth(560);
        StackPane.setMargin(mdg, new Insets(2));
        sp.setContent(c);

        final CheckBox ai = new CheckBox("Allow invalid metadata");
        ai.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                // Any error thrown while applying the setting is handled by runWithError under
                // this label, so it does not escape the JavaFX event handler.
                ThrowableUtil.runWithError("Allow invalid metadata Checkbox action event", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {
                        boolean allow = ai.isSelected();
                        _md.setAllowInvalid(allow);
                        // Notifying after the setting changes lets listeners recheck validity,
                        // since relaxing a rule can make a previously invalid form valid.
                        notifyOfChangeInState();
                    }
                });
            }
        });

        final CheckBox am = new CheckBox("Allow missing manadatory metadata");
        am.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                ThrowableUtil.runWithError("Allow missing manadatory metadata Checkbox action event", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {
                        boolean allow = am.isSelected();
                        _md.setAllowMissingMandatory(allow);
                        // Same reason as the other toggle: the allowance changes what counts as
                        // valid, so listeners are told to recheck.
                        notifyOfChangeInState();
                    }
                });
            }
        });

        HBox toggles = new HBox(20.0, ai, am);

        _formMessage = new Text("");
        TextUtil.setColour(_formMessage, NiceColours.RED);

        // A fixed 560 by 30 size keeps the layout steady whether the message is empty or long.
        TextFlow tf = new TextFlow(_formMessage);
        tf.setPrefSize(560, 30);
        tf.setMaxSize(560, 30);
        tf.setMinSize(560, 30);

        VBox status = new VBox(5, tf, toggles);
        status.setPrefSize(560, 40);
        status.setPadding(new Insets(10));
        DecorationUtil.setBorderColour(status, NiceColours.BLACK);

        _gui = new VBox(5, sp, status);

        // This adapter is how the base class sees the inner form: changed and valid come from _md,
        // while listeners are kept in _sl.
        super.addMustBeValid(new MustBeValid() {

            @Override
            public boolean changed() {
                if (_md == null) {
                    return false;
                }
                return _md.changed();
            }

            @Override
            public void addChangeListener(StateChangeListener listener) {
                _sl.add(listener);
            }

            @Override
            public void removeChangeListener(StateChangeListener listener) {
                _sl.remove(listener);
            }

            // Checking validity also updates the message line, so a failing form shows its reason
            // in red until a later check passes.
            @Override
            public Validity valid() {
                if (_md != null) {
                    Validity v = _md.valid();
                    if (v.valid()) {
                        setError("");
                    } else {
                        setError(v.reasonForIssue());
                    }
                    return v;
                } else {
                    setError("");
                    return IsValid.INSTANCE;
                }
            }
        });
    }

    /**
     * Does nothing until the message text node has been created.
     */
    private void setError(String e) {
        if (_formMessage != null) {
            _formMessage.setText(e);
        }
    }

    @Override
    public Pane gui() {
        return _gui;
    }

    /**
     * Repeats the registered check, so a direct call also refreshes the message line.
     */
    @Override
    public Validity valid() {
        if (_md != null) {
            Validity v = _md.valid();
            if (v.valid()) {
                setError("");
            } else {
                setError(v.reasonForIssue());
            }
            return v;
        } else {
            setError("");
            return IsValid.INSTANCE;
        }
    }

    public boolean allowMissingMandatory() {
        if (_md == null) {
            return false;
        }
        return _md.allowMissingMandatory();
    }

    public boolean allowInvalid() {
        if (_md == null) {
            return false;
        }
        return _md.allowInvalid();
    }

    /**
     * Writes nothing when there is no inner form, and the inner save's boolean result is dropped.
     */
    public void save(XmlWriter w) throws Throwable {
        if (_md != null) {
            _md.save(w);
        }
    }

}
