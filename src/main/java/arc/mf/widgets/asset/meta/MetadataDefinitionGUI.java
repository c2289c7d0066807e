/*
 * Builds an editable form for one metadata definition from the layout its provider gives for the
 * definition's root element. The form's node is added to a StackPane on the application thread.
 * Form changes are passed to this component's listeners, and its validity feeds the component's
 * MustBeValid checks. The component also saves the document as XML under the definition's type and
 * can give a read-only view of changed items.
 */
package arc.mf.widgets.asset.meta;

import arc.gui.ValidatedInterfaceComponent;
import arc.gui.form.Form;
import arc.gui.form.FormEditMode;
import arc.gui.form.FormItem;
import arc.gui.form.template.XmlFormTemplate;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.service.ServiceRef;
import arc.mf.widgets.asset.forms.layout.FormLayout;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.utils.Predicate;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class MetadataDefinitionGUI extends ValidatedInterfaceComponent {

	/**
	 * This service reference is declared but not used by any method in this class.
	 */
	private static final ServiceRef MERGE = new ServiceRef("asset.doc.xml.template.merge");

	private MetadataDefinition _defn;

	private MetadataDefinition.Requirement _req;

	private Form _form;

	private StackPane _gui;

	/**
	 * Both allow flags are still false when init first applies them; the setters below update the
	 * form afterwards.
	 */
	private boolean _allowInvalid;

	private boolean _allowMissing;

	private StateChangeListenerRegistry _l = new StateChangeListenerRegistry();

	/**
	 * Construct a GUI for a metadata definition.
	 * 
	 * @param defn
	 *            The metadata definition.
	 * @param instructions
	 *            The instructions.
	 * @param lp
	 *            The layout provider.
	 */
	public MetadataDefinitionGUI(MetadataDefinition defn, String instructions,
			FormLayoutProvider lp) throws Throwable {
		// Passes a null requirement, so requirement() reports the definition's own requirement.
		this(defn, instructions, null, lp);
	}

	/**
	 * A null requirement falls back to the definition's own; only OPTIONAL makes the form
	 * optional.
	 */
	public MetadataDefinitionGUI(MetadataDefinition defn, String instructions,
			MetadataDefinition.Requirement req, FormLayoutProvider lp) throws Throwable {

		_defn = defn;
		_req = req != null ? req : defn.requirement();
		_gui = new StackPane();
		// An OPTIONAL requirement makes the whole form optional.
		boolean optional = _req.equals(
				MetadataDefinition.Requirement.OPTIONAL);
		init(lp.layoutFor(defn.root().name()), optional);
	}

	/**
	 * The form's change listener is linked to _l, the same registry the MustBeValid exposes, so
	 * every form edit reaches validity listeners.
	 */
	private void init(FormLayout layout, boolean optional) throws Throwable {
		_form = createForm(layout.layout());

		_form.setAllowInvalid(_allowInvalid);
		_form.setAllowMissingMandatory(_allowMissing);
		if (optional) {
			_form.setOptional(true);
		}
		// Change representation of boolean elements to Yes/No
		_form.setBooleanAs(Form.BooleanAs.YES_NO);

		_form.addChangeListener(new StateChangeListener() {
			@Override
			public void notifyOfChangeInState() throws Throwable {
				_l.changed();
			}
		});
		addMustBeValid(new MustBeValid() {

			@Override
			public boolean changed() {
				// Null checks let changed and valid answer safely if called before the form is
				// assigned.
				if (_form == null) {
					return false;
				}
				return _form.changed();
			}

			@Override
			public void addChangeListener(StateChangeListener listener) {
				_l.add(listener);
			}

			@Override
			public void removeChangeListener(StateChangeListener listener) {
				_l.remove(listener);
			}

			@Override
			public Validity valid() {
				if (_form == null) {
					return IsValid.INSTANCE;
				}
				return _form.valid();
			}
		});
	}

	/**
	 * The form is returned at once, while its node is added to the StackPane later on the
	 * application thread, so gui() may be empty for a moment.
	 */
	private Form createForm(XmlDoc.Element layout) throws Throwable {
		final XmlFormTemplate xft = new XmlFormTemplate(layout);

		ApplicationThread.execute(new Runnable() {
			@Override
			public void run() {
				_gui.getChildren().add(xft.gui());
			}
		});
		return xft.form();
	}

	public String type() {
		return _defn.namespaceQualifiedType();
	}

	public MetadataDefinition.Requirement requirement() {
		return _req;
	}

	@Override
	public Node gui() {
		return _gui;
	}

	/**
	 * @return true or false to indicate if the document has missing mandatory
	 *         items.
	 */
	public boolean haveMissingMandatory() {
		return _form.haveMissingMandatory();
	}

	/**
	 * The flag is stored as well as applied, so the value is kept alongside the form.
	 */
	public void setAllowMissingMandatory(boolean mm) {
		_allowMissing = mm;
		if (_form != null) {
			_form.setAllowMissingMandatory(mm);
		}
	}

	/**
	 * @return true or false to indicate whether this form has any invalid
	 *         elements.
	 */
	public boolean haveInvalid() {
		return _form.haveInvalid();
	}

	public void setAllowInvalid(boolean ai) {
		_allowInvalid = ai;
		if (_form != null) {
			_form.setAllowInvalid(ai);
		}
	}

	public MetadataDefinition definition() {
		return _defn;
	}

	public String description() {
		if (_defn == null) {
			return null;
		}
		return _defn.description();
	}

	/**
	 * Writes one element named by type(); with qualifiers it carries source, tag and ns
	 * attributes, and the form's items are written inside it before pop closes it.
	 */
	public void save(XmlWriter w) throws Throwable {
		MetadataDefinition.Qualifiers qs = _defn.qualifiers();
		if (qs == null) {
			w.push(type());
		} else {
			w.push(type(), new String[] { "source", qs.source(), "tag",
					qs.tag(), "ns", qs.ns() });
		}
		_form.save(w);
		w.pop();
	}

	/**
	 * Returns null when nothing changed; otherwise a read-only copy holding the modified items
	 * plus those read-only in CREATE mode.
	 */
	public Node modifications() throws Throwable {
		if (!_form.changed()) {
			return null;
		}
		Form fc = _form.createCopy(FormEditMode.READ_ONLY,
				new Predicate<FormItem>() {

					@Override
					public boolean eval(FormItem fi) throws Throwable {
						if (fi.hasBeenModified()) {
							return true;
						}
						if (fi.isReadOnly(FormEditMode.CREATE)) {
							return true;
						}
						return false;
					}
				});
		return fc.gui();
	}

	/**
	 * Prefixes any failure reason with the type, so a reason R for type T reads "metadata T is
	 * invalid: R".
	 */
	@Override
	public Validity valid() {
		Validity v = super.valid();
		if (!v.valid()) {
			return new IsNotValid("metadata " + type() + " is invalid: "
					+ v.reasonForIssue());
		}
		return v;
	}

	public void revalidate() throws Throwable {
		_form.validate();
	}

	public boolean hasSomeValue() {
		if (_form == null) {
			return false;
		}
		return _form.hasSomeValue();
	}

}
