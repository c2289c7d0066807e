/*
 * Builds a metadata editor whose pane is a vertical box of per-type metadata forms, backed by a
 * BasicTypeList. add turns each editable definition into a MetadataDefinitionGUI and puts it in
 * the list. The list's listener then registers the entry as must-be-valid, signals a change of
 * state and appends the entry's GUI to the pane; removal follows the same path in reverse. The
 * allow-missing-mandatory and allow-invalid flags are held here and pushed into the list. They can
 * also be shown as toggle fields in a bordered strip that is created when first needed. Save, the
 * validity queries and restore delegate to the list.
 */
package arc.mf.widgets.asset.meta.list;

import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.form.FormItem;
import arc.gui.form.FormItemValueChangedListener;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.BooleanType;
import arc.mf.model.asset.document.DocumentAuthorizationCheck;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.meta.MetadataDefinitionGUI;
import arc.mf.widgets.asset.meta.MetadataEditor;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * This is a list of metadata widgets. The metadata appear one after another.
 */
public class BasicMetadataEditor extends MetadataEditor {

	/**
	 * Vertical box with 5 spacing that holds each entry's GUI and, once a toggle has been shown,
	 * the toggle strip.
	 */
	private Pane _gui;
	private boolean _allowMissingMandatory;
	private boolean _allowInvalid;
	private BasicTypeList _types;
	/**
	 * Toggle fields; each stays null while its toggle is hidden, so the flag setters check for
	 * null before mirroring a value into it.
	 */
	private Field<Boolean> _mm, _ai;
	/**
	 * Wrapper boxes are kept so that hiding a toggle can remove exactly the node it added.
	 */
	private Pane _mmw;
	private HBox _aiw;
	/**
	 * Inner HBox of the bordered strip, shared by both toggles; once created it stays in _gui, and
	 * hiding a toggle removes only that toggle's wrapper.
	 */
	private Pane _mmp;
	private FormLayoutProvider _lp;

	/**
	 * Each new type's GUI is appended to the pane and each removed type's GUI is taken out of it,
	 * while selection and deselection events are ignored.
	 */
	public BasicMetadataEditor(DocumentAuthorizationCheck ac, final FormLayoutProvider lp) throws Throwable {

		_lp = lp;
		_gui = new VBox(5);

		// The listener is registered before any entry can be added, so every later add or remove
		// on the list reaches addNewMetadata or removeMetadata.
		_types = new BasicTypeList();
		_types.addListener(new TypeListener() {
			public void added(MetadataDefinitionGUI mdg) throws Throwable {
				addNewMetadata(mdg);
			}
			public void removed(MetadataDefinitionGUI mdg) throws Throwable {
				removeMetadata(mdg);
			}
			public void selected(MetadataDefinitionGUI mdg) {
			}
			public void deselected(MetadataDefinitionGUI mdg) {
			}
		});
	}

	private void addNewMetadata(MetadataDefinitionGUI mdg) throws Throwable {
		// Validity registration and the state notification run on the calling thread; only the
		// scene-graph change is passed to ApplicationThread.execute.
		super.addMustBeValid(mdg);
		notifyOfChangeInState();

		ApplicationThread.execute(new Runnable() {
			@Override
			public void run() {
				_gui.getChildren().add(mdg.gui());	
			}
		});
	}

	private void removeMetadata(MetadataDefinitionGUI mdg) throws Throwable {
		super.removeMustBeValid(mdg);
		notifyOfChangeInState();

		ApplicationThread.execute(new Runnable() {
			@Override
			public void run() {
				_gui.getChildren().remove(mdg.gui());
			}
		});
	}

	@Override
	public Node gui() {
		return _gui;
	}

	@Override
	public boolean allowMissingMandatory() {
		return _allowMissingMandatory;
	}

	@Override
	public void setAllowMissingMandatory(boolean mm) throws Throwable {
		// Stores the flag, pushes it to every entry through the list and revalidates them all,
		// then mirrors it into the toggle if it is shown; unlike the toggle's listener, this does
		// not call notifyOfChangeInState.
		_allowMissingMandatory = mm;
		_types.setAllowMissingMandatory(_allowMissingMandatory);
		_types.revalidate();
		if (_mm != null) {
			_mm.setValue(mm);
		}
	}

	@Override
	public boolean haveMissingMandatory() {
		return _types.haveMissingMandatory();
	}

	@Override
	public boolean allowInvalid() {
		return _allowInvalid;
	}

	@Override
	public void setAllowInvalid(boolean ai) throws Throwable {
		_allowInvalid = ai;
		_types.setAllowInvalid(_allowInvalid);
		_types.revalidate();
		if (_ai != null) {
			_ai.setValue(ai);
		}
	}
	
	@Override
	public boolean haveInvalid() {
		return _types.haveInvalid();
	}

	private Pane createMissingOrInvalidContainer() {
		// The strip is built once and appended after whatever is already in _gui; entries added
		// later are appended below it, so its position depends on when the first toggle is shown.
		if (_mmp == null) {
			StackPane sp = new StackPane();
			InsetUtil.setMarginTop(sp, 2);
			DecorationUtil.setBorderColour(sp, NiceColours.GREY_DDD, 1, 0);
			_gui.getChildren().add(sp);
			HBox hp = new HBox();
			sp.getChildren().add(hp);
			_mmp = hp;	
		}
		return _mmp;
	}

	@Override
	public void setShowMissingMandatoryToggle(boolean show) throws Throwable {
		if (show) {
			// Repeated show calls do nothing while the field exists.
			if (_mm == null) {
				_mm = new Field<Boolean>("Allow incomplete", BooleanType.DEFAULT_TRUE_FALSE, 
						"Allow metadata with missing mandatory fields", 0, 1);
				// Starts the toggle at the current flag so that it agrees with the state already
				// set through setAllowMissingMandatory.
				_mm.setInitialValue(_allowMissingMandatory);
				Form form = new Form();
				form.add(_mm);
				Pane cw = createMissingOrInvalidContainer();
				_mmw = new HBox(new Node[]{form.gui()});
				InsetUtil.setMarginTop(_mmw, 2);
				InsetUtil.setMarginRight(_mmw, 20);
				InsetUtil.setMarginBottom(_mmw, 2);
				cw.getChildren().add(_mmw);		
				_mm.addListener(new FormItemValueChangedListener<Boolean>() {
					@Override
					public void itemValueChanged(FormItem<Boolean> f) throws Throwable {
						// A change made by the user follows the same path as the setter, and it
						// also notifies listeners of the state change.
						_allowMissingMandatory = f.value().booleanValue();
						_types.setAllowMissingMandatory(_allowMissingMandatory);
						_types.revalidate();
						notifyOfChangeInState();
					}
				});
			}
		} else {
			// Hiding drops the field and its wrapper, so a later show builds a new field and form,
			// initialised from the current flag.
			if (_mm != null) {
				if (_mmp != null) {
					_mmp.getChildren().remove(_mmw);
				}
				_mm = null;
				_mmw = null;
			}
		}
	}

	@Override
	public void setShowAllowInvalidToggle(boolean show) throws Throwable {
		if (show) {
			if (_ai == null) {
				_ai = new Field<Boolean>("Allow invalid", BooleanType.DEFAULT_TRUE_FALSE, 
						"Allow metadata with invalid values.", 0, 1);
				_ai.setInitialValue(_allowInvalid);
				Form form = new Form();
				form.add(_ai);
				Pane cw = createMissingOrInvalidContainer();
				_aiw = new HBox(new Node[]{form.gui()});
				InsetUtil.setMarginTop(_aiw, 2);
				InsetUtil.setMarginRight(_aiw, 20);
				InsetUtil.setMarginBottom(_aiw, 2);
				cw.getChildren().add(_aiw);		
				_ai.addListener(new FormItemValueChangedListener<Boolean>() {
					@Override
					public void itemValueChanged(FormItem<Boolean> f) throws Throwable {
						_allowInvalid = f.value().booleanValue();
						_types.setAllowInvalid(_allowInvalid);
						_types.revalidate();
						notifyOfChangeInState();
					}
				});
			}
		} else {
			if (_ai != null) {
				if (_mmp != null) {
					_mmp.getChildren().remove(_aiw);
				}
				_ai = null;
				_aiw = null;
			}
		}
	}
	
	@Override
	public void add(List<? extends MetadataDefinition> mdes) throws Throwable {
		// A null list is ignored; an empty list adds nothing.
		if (mdes == null) {
			return;
		}
		for (MetadataDefinition mde : mdes) {

			// Figure out if metadata of this type can be edited
			if (!mde.metaEditable()) {
				continue;
			}

			// Add the metadata to the list of types
			MetadataDefinitionGUI mdg = new MetadataDefinitionGUI(mde, mde.instructions(), _lp);
			// Entries are added one at a time, so the listener fires once for each entry as it is
			// added.
			_types.add(mdg);
		}
	}

	@Override
	public void remove(List<? extends MetadataDefinition> mdes) throws Throwable {
		if(mdes==null){
			return;
		}
		for(MetadataDefinition mde : mdes){
			// Removes every entry whose definition type equals this definition's type; for
			// example, two entries of the same type are both removed.
			_types.removeAll(mde);
		}
	}

	@Override
	public Node modifications() {
		// BasicTypeList.modifications returns null, so this does as well.
		return _types.modifications();
	}

	@Override
	public void removeAll() throws Throwable {
		// Clears the list with events enabled, so each entry's GUI is removed through the
		// listener.
		_types.removeAll();
	}

	@Override
	public boolean save(XmlWriter w) throws Throwable {
		// Returns false when the list holds no entries; otherwise it writes the entries that have
		// values and returns true.
		return _types.save(w);
	}

	public void restore(XmlDoc.Element xe)  throws Throwable {
		_types.restore(xe);		
	}

}
