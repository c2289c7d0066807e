/*
 * Presents a one-field form for a collection's new name and renames the collection when the action
 * runs. The field starts at the current name, and the form is valid only once that name is changed
 * and the server reports no collection with the new path. Submitting with Enter repeats the
 * existence query and starts the action only if the path is free. execute sends the rename and
 * passes its outcome to the caller's listener.
 */
package arc.mf.widgets.asset.namespace.actions;

import arc.gui.CanInitiateAction;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.FieldEditMode;
import arc.gui.form.FieldValidHandler;
import arc.gui.form.FieldValueValidator;
import arc.gui.form.Form;
import arc.gui.form.FormSubmitListener;
import arc.gui.object.action.ActionMessageResponse;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.dtype.StringType;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.mf.object.ObjectMessageResponse;
import arc.utils.ObjectUtil;

import javafx.scene.Node;

public class NamespaceRenameGUI extends ValidatedInterfaceComponent
		implements CanInitiateAction, AsynchronousAction {

	private Namespace _ns;

	private Form _form;
	private Field<String> _name;

	/**
	 * _existsMsg is the pending submit query and _validateExistsMsg the pending validator query;
	 * each reply handler sets its own field back to null.
	 */
	private ObjectMessage<Boolean> _existsMsg;
	private ObjectMessage<Boolean> _validateExistsMsg;

	public NamespaceRenameGUI(Namespace ns) throws Throwable {

		_ns = ns;
		createGUI(ns);
	}

	@Override
	public Node gui() throws Throwable {
		return _form.gui();
	}

	public String name() {
		return _name.valueAsString();
	}

	

	private void addNameValidator() {
		_name.addValueValidator(new FieldValueValidator<String>() {
			public void validate(Field<String> f, FieldValidHandler vh) throws Throwable {
				String ns = f.valueAsString();
				// Typing the current name back passes at once, with no server query.
				if (ObjectUtil.equals(ns, _name.initialValue())) {
					vh.setValid();
					return;
				}
				// Outstanding queries are cancelled first, so a reply for an older name can
				// neither set validity nor launch the rename.
				cancelExistsMsg();
				if (_validateExistsMsg != null) {
					_validateExistsMsg.cancel();
				}
				// Example: parent path "/a" and name "c" give "/a/c". A top-level collection
				// gives "/c".
				String path = _ns.parent() == null ? ns : _ns.parent().pathFor(ns);
				_validateExistsMsg = NamespaceRef.exists(path, new ObjectMessageResponse<Boolean>() {
					@Override
					public void responded(Boolean exists) throws Throwable {
						_validateExistsMsg = null;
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
        // Only a form that passes its own validation is checked again on the server; if the new
        // path is taken by then, the reply starts nothing.
        if (f.valid().valid()) {
            cancelExistsMsg();
            String ns = _name.valueAsString();
            String path = _ns.parent() == null ? ns : _ns.parent().pathFor(ns);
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

	protected void createGUI(Namespace ns) throws Throwable {

		_form = new Form();
		_form.setSubmitOnEnter(true);
		_form.setSubmitListener(new FormSubmitListener() {
			public void submit(Form f) throws Throwable {
				submitIfValid(f);
			}
		});

		_name = new Field<String>(FieldEditMode.EDITABLE_IF_CREATE, new FieldDefinition("Name",
				new StringType(25), "The unique name of the collection", null, 1, 1));

		addNameValidator();
	
		// The initial value is the baseline the validator compares against.
		_name.setInitialValue(ns.name());

		_form.add(_name);
		
		// An unchanged name keeps the form invalid, so the rename cannot be submitted with the
		// same name.
		_form.setMustChangeToBeValid(true);
		super.addMustBeValid(_form);

	}

	@Override
	public void execute(final ActionListener l) throws Throwable {

		// The success flag from the rename reply goes to the caller's listener, if one was given.
		_ns.rename(_name.valueAsString(), new ActionMessageResponse<>(new ActionListener() {

			@Override
			public void executed(boolean success) throws Throwable {
				if (l != null) {
					l.executed(success);
				}
			}
		}));

	}
}
