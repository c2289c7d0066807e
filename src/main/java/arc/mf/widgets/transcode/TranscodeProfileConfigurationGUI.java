/*
 * Edits transcoding for one source mime type: a checkbox turns transcoding on, a combo picks the
 * target type from the options map, and a scroll pane shows the chosen target's option form.
 * Picking a target fetches that target's Options once, caches it and forwards its form changes to
 * listeners. Ticking enables the combo, which is what required() reports, while hasSomeValue()
 * depends on the pane being visible. save writes one transcode element with from, to and one param
 * for each top-level field of the form.
 */
package arc.mf.widgets.transcode;

import arc.exception.ThrowableUtil;
import arc.gui.form.Form;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.model.type.MimeTypeRef;
import arc.mf.widgets.asset.transcode.TranscodeProfile;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.XmlDocWriter;
import arc.xml.XmlWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class TranscodeProfileConfigurationGUI extends VBox {

	private ComboBox<MimeTypeRef> _xCoders;
	private Map<MimeTypeRef, TranscodeProfile.Options> _tos;
	private VBox _formContainer;
	/**
	 * Targets visited at least once; presence means a change listener was already added to that
	 * form, so revisiting does not add another.
	 */
	private Map<MimeTypeRef, TranscodeProfile.Options> _forms = new HashMap<MimeTypeRef, TranscodeProfile.Options>();
	private ScrollPane _sp;
	private StateChangeListenerRegistry _sl = new StateChangeListenerRegistry();
	private Form _currentForm;
	private MimeTypeRef _from;
	/**
	 * Updated on every combo action, including to null.
	 */
	private MimeTypeRef _to;
	

	public TranscodeProfileConfigurationGUI(MimeTypeRef from, Map<MimeTypeRef, TranscodeProfile.Options> tos) {
		super(5);
		setPadding(new Insets(5));
		_tos = tos;
		_from = from;
		_formContainer = new VBox(5);

		Label l = new Label("Transcode " + from.name() + " assets");
		// Starts unticked, matching the combo being disabled in makeTypeSelector.
		final CheckBox cb = new CheckBox();
		cb.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				boolean enabled = cb.isSelected();
				enable(enabled);
			}
		});
		makeTypeSelector(tos.keySet());
		HBox c = new HBox(5, l, cb);

		_sp = new ScrollPane(_formContainer);
		DecorationUtil.setBackgroundColour(_sp, NiceColours.WHITE);
		_sp.setPadding(new Insets(5));
		// Hidden until a target with a form is chosen.
		_sp.setVisible(false);

		getChildren().addAll(c, _xCoders, _sp);

	}

	/**
	 * The pane is shown only if a form was loaded; unticking hides it, so hasSomeValue turns false
	 * and save writes nothing, though the form keeps its values.
	 */
	private void enable(boolean enabled) {
		_xCoders.setDisable(!enabled);

		if (_formContainer.getChildren().size() > 0) {
			_sp.setVisible(enabled);
		}
	}

	private void makeTypeSelector(Collection<MimeTypeRef> tos) {
		_xCoders = new ComboBox<MimeTypeRef>();
		_xCoders.setCellFactory(new Callback<ListView<MimeTypeRef>, ListCell<MimeTypeRef>>() {

			@Override
			public ListCell<MimeTypeRef> call(ListView<MimeTypeRef> param) {
				ListCell<MimeTypeRef> cell = new ListCell<MimeTypeRef>() {
					@Override
					public void updateItem(MimeTypeRef m, boolean empty) {
						super.updateItem(m, empty);
						setGraphic(null);
						if (empty || m == null) {
							setText(null);
						} else {
							// The drop-down cells show m.type(); the selected value in the combo
							// button keeps the default rendering.
							setText(m.type());
						}
					}
				};
				return cell;
			}
		});
		_xCoders.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				loadForm(_xCoders.getValue());
			}
		});
		_xCoders.setPromptText("Select target mime type");
		// Items follow the iteration order of the options map's key set.
		_xCoders.getItems().addAll(tos);
		_xCoders.setDisable(true);
	}

	private void loadForm(final MimeTypeRef to) {
		_to = to;
		// Clearing the selection stores null in _to but leaves the previous form on screen.
		if (to == null) {
			return;
		}
		// Exceptions from setForm go to runWithError with this message rather than out of the
		// event handler.
		ThrowableUtil.runWithError("Loading transcoder option for for " + to.name(),
				new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						setForm(to);
					}
				});
	}

	/**
	 * The first visit to a target takes its Options from _tos, caches it and listens to its form;
	 * later visits only ask the cached Options for its form again.
	 */
	private void setForm(MimeTypeRef to) throws Throwable {
		TranscodeProfile.Options o = _forms.get(to);
		Form f = null;
		if (o == null) {
			o = _tos.get(to);
			_forms.put(to, o);
			_sp.setVisible(true);
			f = o.form();
			if (f != null) {				
				f.addChangeListener(new StateChangeListener(){
					@Override
					public void notifyOfChangeInState() throws Throwable {
						_sl.changed();
					}
				});
			}
		} else {
			f = o.form();
		}
		_formContainer.getChildren().clear();
		_currentForm = f;
		if (f != null) {
			Region r = _currentForm.gui();
			r.setPrefWidth(320);
			_formContainer.getChildren().add(r);
			_sp.setVisible(true);
		} else {
			// A target with no form hides the pane, so hasSomeValue is false and save writes
			// nothing for it.
			_sp.setVisible(false);
		}
	}

	public void addListener(StateChangeListener stateChangeListener) {
		_sl.add(stateChangeListener);
	}

	public void removeListener(StateChangeListener stateChangeListener) {
		_sl.remove(stateChangeListener);
	}

	public boolean changed() {
		if (_currentForm == null) {
			// not selected yet
			return false;
		}
		return _currentForm.changed();
	}

	public Validity valid() {
		if (_currentForm == null) {
			return IsValid.INSTANCE;
		}
		return _currentForm.valid();
	}

	/**
	 * Requires a visible pane, so an unticked box or a target without a form counts as no value.
	 */
	public boolean hasSomeValue() {
		return _currentForm != null && (_sp != null && _sp.visibleProperty().get());
	}

	/**
	 * The form is saved into a scratch document rooted "sink" and each direct child of the root
	 * becomes a param, e.g. a field written as quality=80 for image/tiff to image/jpeg yields
	 * transcode with from image/tiff, to image/jpeg and param name="quality" value 80.
	 */
	public void save(XmlWriter w) throws Throwable {
		if (!hasSomeValue()) {
			return;
		}
		XmlDocMaker doc = new XmlDocMaker("sink");
		XmlDocWriter w2 = new XmlDocWriter(doc);
		_currentForm.save(w2);
		w.push("transcode");
		w.add("from", _from.name());
		w.add("to", _to.name());
		Collection<XmlDoc.Element> els = doc.root().elements();
		if (els != null) {
			for (XmlDoc.Element xe : els) {
				w.add("param", new String[] { "name", xe.name() }, xe.value());
			}
		}
		w.pop();
	}

	/**
	 * Only enable() changes the combo's disabled state after construction, so this is true exactly
	 * while the checkbox is ticked.
	 */
	public boolean required() {
		return !_xCoders.disableProperty().get();
	}

}
