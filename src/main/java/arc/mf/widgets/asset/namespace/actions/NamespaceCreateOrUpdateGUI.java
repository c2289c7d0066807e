/*
 * Builds a form for a collection's name and description and, when the action runs, either creates
 * a new collection under a parent or updates an existing one. A null existing collection selects
 * create mode, where the name field gets an asynchronous validator that asks the server whether
 * the resulting path already exists. Submitting with Enter repeats that query and starts the
 * action only when the path is free, and any form change cancels a pending submit query. execute
 * copies the field values onto the collection object and sends a create or update request, then
 * passes the outcome to the caller's listener.
 */
package arc.mf.widgets.asset.namespace.actions;

import arc.gui.ValidatedInterfaceComponent;
import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.FieldEditMode;
import arc.gui.form.FieldValidHandler;
import arc.gui.form.FieldValueValidator;
import arc.gui.form.Form;
import arc.gui.form.FormEditMode;
import arc.gui.form.FormSubmitListener;
import arc.gui.object.action.ActionMessageResponse;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.client.util.StateChangeListener;
import arc.mf.dtype.StringType;
import arc.mf.dtype.TextType;
import arc.mf.model.asset.model.AssetModelRef;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.store.DataStoreRef;
import arc.mf.object.ObjectMessage;
import arc.mf.object.ObjectMessageResponse;
import arc.utils.ObjectUtil;

import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class NamespaceCreateOrUpdateGUI extends ValidatedInterfaceComponent implements AsynchronousAction {

	private NamespaceRef _pns;
	private Namespace _ns;

	private Form _form;
	private Field<String> _name;
	private Field<String> _description;
	private Field<String> _store;

	private VBox _vp;

	/**
	 * _existsMsg is the pending query started by a submit, _existsValidateMsg the one started by
	 * the name validator; each is set back to null when its reply arrives, so only requests still
	 * in flight get cancelled.
	 */
	private ObjectMessage<Boolean> _existsMsg;
    private ObjectMessage<Boolean> _existsValidateMsg;

	public NamespaceCreateOrUpdateGUI(NamespaceRef pns, Namespace ns) throws Throwable {
		_pns = pns;
		_ns = ns;
		createGUI(pns, ns);
	}

	public Node gui() {
		return _vp;
	}

	public String name() {
		return _name.valueAsString();
	}

	public String description() {
		return _description.valueAsString();
	}

	/**
	 * Returns null when there is no store field, and execute then leaves the collection's data
	 * store as it is.
	 */
	public String store() {
		if (_store == null) {
			return null;
		} else {
			return _store.valueAsString();
		}
	}

	/**
	 * A null model makes execute skip setting an asset model.
	 */
	public String model() {
		return null;
	}

	private void addNameValidator() {
		_name.addValueValidator(new FieldValueValidator<String>() {
			public void validate(Field<String> f, FieldValidHandler vh) throws Throwable {

				String ns = f.valueAsString();
                // A name equal to the field's initial value passes at once, with no server query.
                if (ObjectUtil.equals(ns, _name.initialValue())) {
                    vh.setValid();
                    return;
                }
                // Outstanding submit and validation queries are dropped first, so a reply for an
                // older name can neither launch the action nor set the field's validity.
                cancelExistsMsg();
                if (_existsValidateMsg != null) {
                    _existsValidateMsg.cancel();
                    _existsValidateMsg = null;
                }
                // Example: parent path "/a" and name "b" give "/a/b", root and "b" give "/b". With no
                // parent, the bare name is looked up.
                String path = _pns == null ? ns : _pns.pathFor(ns);
                _existsValidateMsg = NamespaceRef.exists(path, new ObjectMessageResponse<Boolean>() {
                    @Override
                    public void responded(Boolean exists) throws Throwable {
                        _existsValidateMsg = null;
                        if (exists) {
                            vh.setInvalid("A collection already exists with that name");
                        } else {
                            vh.setValid();
                        }
                    }
                });
			}
		});
	}

	private void cancelExistsMsg() {
		if (_existsMsg != null) {
			_existsMsg.cancel();
			_existsMsg = null;
		}
	}

	private void submitIfValid(Form f) throws Throwable {
		// The existence query runs only when the form passes its own validation, and the action
		// starts only if the server says the path is free; if the name was taken after validation,
		// the reply starts nothing.
		if (f.valid().valid()) {
			cancelExistsMsg();
			String ns = _name.valueAsString();
			String path = _pns == null ? ns : _pns.pathFor(ns);
			_existsMsg = NamespaceRef.exists(path, new ObjectMessageResponse<Boolean>() {
				@Override
				public void responded(Boolean exists) throws Throwable {
					_existsMsg = null;
					if (!exists) {
						initiateAction();
					}
				}
			});
		}
	}

	protected void createGUI(NamespaceRef pns, Namespace ns) throws Throwable {

		FormEditMode mode = (ns == null) ? FormEditMode.CREATE : FormEditMode.UPDATE;
		_form = new Form(mode);
		_form.setSubmitOnEnter(true);
		_form.setSubmitListener(new FormSubmitListener() {
			public void submit(Form f) throws Throwable {
				submitIfValid(f);
			}
		});
		// Any edit after a submit cancels the pending existence query, so the action cannot start
		// for values the user has since changed.
		_form.addChangeListener(new StateChangeListener() {
			public void notifyOfChangeInState() {
				if (_existsMsg != null) {
					_existsMsg.cancel();
					_existsMsg = null;
				}
			}
		});

		_name = new Field<String>(FieldEditMode.EDITABLE_IF_CREATE, new FieldDefinition("Name", new StringType(20),
				"The unique name of the collection", null, 1, 1));

		// The uniqueness validator is attached only in create mode; in update mode the name is
		// filled from the existing collection and not checked.
		if (ns == null) {
			addNameValidator();

		}

		_description = new Field<String>(new FieldDefinition("Description", TextType.DEFAULT,
				"Arbitrary description", null, 0, 1));

		if (ns != null) {
			_name.setValue(ns.name());
			_description.setValue(ns.description());
		}
		_form.add(_name);
		_form.add(_description);
	
		// Registering the form makes this component valid only while the form is valid.
		super.addMustBeValid(_form);

		_vp = new VBox(15);
		Text t1 = new Text("Parent: ");
		t1.setFont(Font.font(null, FontWeight.BOLD, 11));
		// The parent path is shown above the form, so a non-null parent reference is required
		// here.
		Text t2 = new Text(pns.path());
		t2.setFont(Font.font(11));
		TextFlow pl = new TextFlow(t1, t2);
		_vp.getChildren().add(pl);

		_vp.getChildren().add(_form.gui());

	}

	@Override
	public void execute(final ActionListener l) throws Throwable {

		// A new namespace's path is the parent path, "/" and the name, e.g. "/a" + "b" = "/a/b"
		// (under the root, "/b").
		// Because _ns is assigned here, a later execute on this instance updates it instead of
		// creating it, unless the create failed.
		final boolean create = (_ns == null);
		if (create) {
			// Creating needs the parent reference, since the new path is built from it.
			_ns = new Namespace(_pns.pathFor(name()), name());
		}
		_ns.setDescription(description());
		String store = store();
		if (store != null) {
			_ns.setStore(new DataStoreRef(store));
		}
		String model = model();
		if (model != null) {
			_ns.setModel(new AssetModelRef(model));
		}
		// ll forwards the result to the caller's listener when one was given, after setting _ns
		// back to null on a failed create.
		ActionListener ll = new ActionListener() {
			@Override
			public void executed(boolean succeeded) throws Throwable {
				if (create && !succeeded) {
					_ns = null;
				}
				if (l != null) {
					l.executed(succeeded);
				}
			}
		};
		// create replies with a reference to the new collection and update with a boolean; either
		// response is reported through ll.
		if (create) {
			_ns.create(new ActionMessageResponse<NamespaceRef>(ll));
		} else {
			_ns.update(new ActionMessageResponse<Boolean>(ll));
		}

	}

}
