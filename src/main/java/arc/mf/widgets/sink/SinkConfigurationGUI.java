/*
 * Lists sink names in a combo box, and picking one runs load. load empties the form area, marks
 * loading and tells listeners, then resolves the sink and, if the sink has a type, that type as
 * well. show builds a form with one field for each argument the sink's parameters leave
 * unresolved, stores the sink and ends loading. Listeners added with addListener hear of each load
 * start, each load end and each form edit, so they can recheck valid. valid fails until a sink is
 * chosen and loaded, then defers to the form.
 */
package arc.mf.widgets.sink;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.mf.client.future.FutureGuiResult;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.model.sink.Sink;
import arc.mf.model.sink.SinkRef;
import arc.mf.model.sink.SinkType;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.XmlDocWriter;
import arc.xml.XmlWriter;

import java.util.Collection;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Chooses the sink to send to and asks for the arguments its destination needs that the sink does
 * not set itself (sink.describe, then sink.type.describe). save writes
 * <code>name</code> and one <code>arg</code> (<code>@name</code>) for each argument given.
 */
public class SinkConfigurationGUI extends VBox {

	private ComboBox<String> _sinks;
	private VBox _formContainer;
	private Sink _sink;
	private Form _form;
	/**
	 * True from a choice until show runs for the name that is currently chosen.
	 */
	private boolean _loading;
	private StateChangeListenerRegistry _sl = new StateChangeListenerRegistry();

	public SinkConfigurationGUI(Collection<SinkRef> sinks) {
		super(10);
		setPadding(new Insets(5));
		_sinks = new ComboBox<String>();
		_sinks.setPromptText("Select a sink");
		if (sinks != null) {
			for (SinkRef s : sinks) {
				_sinks.getItems().add(s.name());
			}
		}
		_sinks.setOnAction(e -> ThrowableUtil.runWithError("Loading sink", () -> load(_sinks.getValue())));
		_formContainer = new VBox(5);
		getChildren().addAll(new Label("Sink"), _sinks, _formContainer);
	}

	/**
	 * The sink and then its type are resolved; a later choice overrides an earlier one still
	 * loading.
	 */
	private void load(final String name) throws Throwable {
		// Cleared first so that sink(), valid and save never see the previous sink or its form
		// while the new one resolves.
		_sink = null;
		_form = null;
		_loading = true;
		_formContainer.getChildren().clear();
		_sl.changed();
		new SinkRef(name).resolveInFuture().then(new FutureGuiResult<Sink>() {
			@Override
			public void guiResult(final Sink sink) throws Throwable {
				// A result for a name that is no longer chosen is dropped; the newer load shows
				// its own result and ends loading.
				if (!name.equals(_sinks.getValue())) {
					return;
				}
				if (sink.type() == null) {
					show(name, sink, null);
					return;
				}
				sink.type().resolveInFuture().then(new FutureGuiResult<SinkType>() {
					@Override
					public void guiResult(SinkType type) throws Throwable {
						if (name.equals(_sinks.getValue())) {
							// A null type gives no arguments, so no form is built.
							show(name, sink, type == null ? null : type.unresolvedArgs(sink.parms()));
						}
					}
				});
			}
		});
	}

	private void show(String name, Sink sink, Collection<SinkType.SinkArg> args) throws Throwable {
		// With no arguments _form stays null, so valid passes and save writes only the name.
		if (args != null && !args.isEmpty()) {
			Form f = new Form();
			for (SinkType.SinkArg a : args) {
				f.add(new Field<Object>(a.name(), a.dataType(), a.description(), 1, 1));
			}
			// Form edits are passed on to this view's listeners so they can recheck valid.
			f.addChangeListener(new StateChangeListener() {
				@Override
				public void notifyOfChangeInState() throws Throwable {
					_sl.changed();
				}
			});
			_formContainer.getChildren().add(f.gui());
			_form = f;
		}
		_sink = sink;
		_loading = false;
		_sl.changed();
	}

	public Sink sink() {
		return _sink;
	}

	/**
	 * True as soon as any sink is chosen, even while it is still loading.
	 */
	public boolean changed() {
		return _sinks.getValue() != null;
	}

	public Validity valid() {
		if (_sinks.getValue() == null) {
			return new IsNotValid("Select a sink.");
		}
		if (_loading) {
			return new IsNotValid("Loading the sink's settings ...");
		}
		return _form == null ? IsValid.INSTANCE : _form.valid();
	}

	public void save(XmlWriter w) throws Throwable {
		// _sink is set only by show, so save needs a finished load, which valid checks.
		w.add("name", _sink.name());
		if (_form == null) {
			return;
		}
		// The form writes into a scratch args document, and each top-level element then becomes
		// one arg. For example, element dir with value out gives an arg with @name dir and value
		// out.
		XmlDocMaker doc = new XmlDocMaker("args");
		_form.save(new XmlDocWriter(doc));
		Collection<XmlDoc.Element> els = doc.root().elements();
		if (els != null) {
			for (XmlDoc.Element xe : els) {
				w.add("arg", new String[] { "name", xe.name() }, xe.value());
			}
		}
	}

	public void addListener(StateChangeListener l) {
		_sl.add(l);
	}
}
