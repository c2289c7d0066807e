/*
 * Holds a form's items in an ordered list of Sections and shows them as a JavaFX StackPane whose
 * only child is an AnchorPane, which receives each newly built content node. The first section is
 * the primary one, and most add, remove and lookup calls are delegated to it. Rendering is lazy:
 * setters raise _needToRender, and renderForm rebuilds through FormFactory.factory() only while
 * that flag is set. Listeners on sections and groups pass edits to notifyOfValueUpdate and
 * notifyOfStateUpdate, which then call the form-level listener lists. valid() combines the
 * optional flag, each section's validity and the must-change rule.
 */
package arc.gui.form;

import arc.gui.InterfaceComponent;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.ResizeListener;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.WellPane;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.mf.client.util.CanBeBaselined;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.Validity;
import arc.mf.dtype.ConstantType;
import arc.mf.dtype.DataType;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * The overall form representation.
 * 
 * A Form is organized into Sections, Fields and FieldGroups.
 *
 */
public class Form extends StackPane implements InterfaceComponent, MustBeValid, CanBeBaselined {

	// ////////////////////////////////////////////////////////////////////
	// Nested Classes
	// ////////////////////////////////////////////////////////////////////
	public enum LabelAlign {
		LEFT, RIGHT
	};

	/**
	 * An enum of the styles of boolean that the field could be rendered as.
	 * 
	 *
	 */
	public static enum BooleanAs {
		CHECKBOX, YES_NO, TRUE_FALSE;
		/**
		 * CHECKBOX uses the default branch, so it gives Boolean.toString, "true" or "false". A
		 * null value throws NullPointerException in every branch, from unboxing or from toString.
		 */
		public String stringValue(Boolean value) {
			switch (this) {
			case YES_NO:
				return (value ? "yes" : "no");
			case TRUE_FALSE:
				return (value ? "true" : "false");
			default:
				return value.toString();
			}
		}
	}

	public static final FormSummaryHelpMode DEFAULT_SUMMARY_HELP_MODE = FormSummaryHelpMode.SUMMARY_HELP_UNDERNEATH;

	/**
	 * The constructor applies this as equal Insets on all four sides.
	 */
	public static final int DEFAULT_MARGIN = 5;

	
	private String _title = null;
	private String _instructions;
	/**
	 * Sole child of the StackPane. Each render clears its children and puts the new content there.
	 */
	private AnchorPane _cp;
	/**
	 * Kept so renderForm can detach the previous listener before attaching a new one.
	 */
	private ChangeListener<Number> _widthListener;
	
	
	private List<ResizeListener> _rls;

	private FormEditMode _editMode;
	private LabelAlign _lalign;
	private FormLayout _layout;
	private List<Section> _sections;
	private List<FormListener> _listeners;
	private List<StateChangeListener> _changeListeners;
	private List<FormPropertyChangeListener> _formChangeListeners;
	private FormSubmitListener _submitListener;
	private FormSummaryHelpMode _summaryHelpMode;
	/**
	 * True means the next renderForm rebuilds the GUI. False means the current GUI reflects every
	 * flagged change.
	 */
	private boolean _needToRender;
	private boolean _showLabels;
	private boolean _showHelp;
	private int _spacing;
	private boolean _submitOnEnter;
	private boolean _allowMissingMandatory;
	private boolean _allowInvalid;
	private boolean _mustChangeToBeValid;
	/**
	 * Nesting depth of beginBulkUpdate calls. While it is above zero, items are added with
	 * lastEdit false.
	 */
	private int _bulkUpdateLevel;
	/**
	 * -1 means the width is not set, as tested by labelWidthHasBeenSet.
	 */
	private int _labelWidth;
	private Color _labelColour;
	private boolean _showDescriptions;
	private BooleanAs _booleanAs;
	private boolean _width100;
	private boolean _optional;
	/**
	 * Set when a removed item had an initial value, which makes changed() return true. Nothing in
	 * this class sets it back to false.
	 */
	private boolean _itemRemoved;

	// ////////////////////////////////////////////////////////////////////
	// Constructor(s)
	// ////////////////////////////////////////////////////////////////////
	public Form() {

		this(FormEditMode.CREATE, FormLayout.SINGLE_PAGE, DEFAULT_SUMMARY_HELP_MODE);
	}

	public Form(FormEditMode mode) {
		this(mode, FormLayout.SINGLE_PAGE, DEFAULT_SUMMARY_HELP_MODE);
	}

	public Form(FormLayout layout) {
		this(FormEditMode.CREATE, layout, DEFAULT_SUMMARY_HELP_MODE);
	}

	public Form(FormEditMode editMode, FormLayout layout, FormSummaryHelpMode summaryHelpMode) {
		_editMode = editMode;
		_layout = layout;
		_lalign = LabelAlign.RIGHT;
		_listeners = null;
		_changeListeners = null;
		_formChangeListeners = null;
		_submitListener = null;
		_sections = new Vector<Section>();
		// _sections must already exist here, because add appends to it. This first section becomes
		// primarySection and gets the forwarding listener.
		add(new Section());
		_summaryHelpMode = summaryHelpMode;

		_cp = new AnchorPane();
		DecorationUtil.setBackgroundColour(_cp, NiceColours.WHITE);
		
		DecorationUtil.setBackgroundColour(this,NiceColours.WHITE);
		
		// We initialise to values of _needToRender 
		// so that the first call to rerender form
		// will create the GUI
		_needToRender = true;

		_showLabels = true;
		_showHelp = true;
		_spacing = 4;
		_submitOnEnter = false;
		_allowMissingMandatory = false;
		_mustChangeToBeValid = false;
		_bulkUpdateLevel = 0;
		_labelWidth = -1;
		_labelColour = null;
		_showDescriptions = false;
		_booleanAs = BooleanAs.CHECKBOX;

		getChildren().add(_cp);
		
		// Form.setMargin is StackPane's static constraint, so this margin only affects layout when
		// the form's parent is a StackPane.
		Form.setMargin(this, new Insets(DEFAULT_MARGIN));
	}

	public boolean isWidth100() {
		return _width100;
	}

	/**
	 * Allows the Form gui to stretch to the full width of the parent.
	 */
	public void setWidth100() {
		// Stretches both the pane and its inner container. renderForm reads the flag to make the
		// title wrapper fill the width, so this only reaches content built afterwards.
		LayoutUtil.setWidth100(this);
		LayoutUtil.setWidth100(_cp);
		_width100 = true;
	}
	
	
	
	
	/**
	 * Specify the behaviour of the form regarding the display/hiding of section
	 * summaries and help information. This method should be called before the
	 * form is rendered.
	 */
	public void setSummaryHelpMode(FormSummaryHelpMode summaryHelpMode) {

		// Does not raise _needToRender, so a change after rendering shows only when something else
		// triggers a rebuild.
		_summaryHelpMode = summaryHelpMode;
	}

	public String title() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String instructions() {
		return _instructions;
	}

	/**
	 * Set instructions above form
	 */
	public void setInstructions(String instructions) {
		_instructions = instructions;
		// Only flags a rebuild. The new text appears on the next render() or gui().
		_needToRender = true;
	}

	public boolean optional() {
		return _optional;
	}

	/**
	 * Make the entire form optional
	 */
	public void setOptional(boolean optional) {
		_optional = optional;
	}

	public FormEditMode editMode() {
		return _editMode;
	}

	public LabelAlign labelAlign() {
		return _lalign;
	}

	public void setLabelAlign(LabelAlign align) {
		_lalign = align;
		_needToRender = true;
	}

	public boolean labelWidthHasBeenSet() {
		if (_labelWidth == -1) {
			return false;
		} else {
			return true;
		}
	}

	public int labelWidth() {
		return _labelWidth;
	}

	public void setLabelWidth(int width) {
		// Like the colour, description and boolean style setters, this flags no rebuild.
		_labelWidth = width;
	}

	public Color labelColour() {
		return _labelColour;
	}

	public void setLabelColour(Color colour) {
		_labelColour = colour;
	}

	public boolean showDescriptions() {
		return _showDescriptions;
	}

	public void setShowDescriptions(boolean show) {
		_showDescriptions = show;
	}

	public BooleanAs booleanAs() {
		return _booleanAs;
	}

	public void setBooleanAs(BooleanAs as) {
		_booleanAs = as;
	}

	public FormLayout formLayout() {
		return _layout;
	}

	public boolean showHelp() {
		return _showHelp;
	}

	public void setShowHelp(boolean help) throws Throwable {
		// Does nothing when the value is unchanged, which avoids a needless rebuild.
		if (help != _showHelp) {
			_showHelp = help;
			rerenderIfRendered();
		}
	}

	public int spacing() {
		return _spacing;
	}

	public void setSpacing(int s) throws Throwable {
		if (_spacing != s) {
			_spacing = s;
			rerenderIfRendered();
		}
	}

	private void rerenderIfRendered() throws Throwable {
		// A false flag means the form is rendered and up to date, so it is rebuilt now. A true
		// flag means it was never rendered or a rebuild is already pending, so the next render
		// picks the change up. Example: setSpacing(8) before the first gui() only stores 8.
		if (!_needToRender) {
			_needToRender = true;
			renderForm();
		}
	}

	public boolean showLabels() {
		return _showLabels;
	}

	public void setShowLabels(boolean show) throws Throwable {
		if (show != _showLabels) {
			_showLabels = show;
			rerenderIfRendered();
		}
	}

	public boolean submitOnEnter() {
		return _submitOnEnter;
	}

	public void setSubmitOnEnter(boolean submit) throws Throwable {
		if (submit != _submitOnEnter) {
			_submitOnEnter = submit;
			rerenderIfRendered();
		}
	}

	public boolean allowMissingMandatory() {
		return _allowMissingMandatory;
	}

	/**
	 * If set the form will be valid if a mandatory field is missing a value.
	 * 
	 */
	public void setAllowMissingMandatory(boolean mm) {
		_allowMissingMandatory = mm;
	}

	public boolean haveMissingMandatory() {

		if (_sections == null) {
			return false;
		}
		if (_sections != null) {
			// Returns true on the first section that reports a missing mandatory value, and false
			// if none do.
			for (Section s : _sections) {
				if (s.haveMissingMandatory()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean allowInvalid() {
		return _allowInvalid;
	}

	/**
	 * If set then a potentially invalid field will be shown as valid if its
	 * field state is not yet set.
	 */
	public void setAllowInvalid(boolean ai) {
		_allowInvalid = ai;
	}

	public boolean haveInvalid() {

		if (_sections == null) {
			return false;
		}
		if (_sections != null) {
			for (Section s : _sections) {
				if (s.haveInvalid()) {
					return true;
				}
			}
		}
		return false;

	}

	public FormSummaryHelpMode summaryHelpMode() {
		return _summaryHelpMode;
	}

	public void setSubmitListener(FormSubmitListener l) {
		_submitListener = l;
	}

	public void submit() throws Throwable {
		// With no submit listener set, submit does nothing.
		if (_submitListener != null) {
			_submitListener.submit(this);
		}
	}

	public void addListener(FormListener l) {
		// The list is created on first use. Vector.add does not check for duplicates, so the same
		// listener added twice is called twice.
		if (_listeners == null) {
			_listeners = new Vector<FormListener>();
		}
		_listeners.add(l);
	}

	public void removeListener(FormListener l) {
		if (_listeners == null) {
			return;
		}
		_listeners.remove(l);
	}

	public boolean needToRender() {
		return _needToRender;
	}

	/**
	 * Add a listener that will be notified when the field is re-rendered.
	 */
	public void addRenderListener(FormItem f, FormItemListener l) {

		// Registers directly on the item. The form keeps no record of it.
		f.addListener(l);
	}

	public void setNumberOfColumns(int nbc) {
		primarySection().setNumberOfColumns(nbc);
	}

	public Section primarySection() {
		// Returns null only if the section list has been emptied, for example through the live
		// list from sections(). Every delegating method would then throw NullPointerException.
		if (_sections.isEmpty()) {
			return null;
		} else {
			return _sections.get(0);
		}
	}

	public void addListener(FieldSetListener l) {
		primarySection().addListener(l);
	}

	public void removeListener(FieldSetListener l) {
		primarySection().removeListener(l);
	}

	public int numberOfSections() {
		return _sections.size();
	}

	public List<Section> sections() {
		// Returns the internal list itself. Sections added through it skip add(Section), so they
		// get no form reference and no forwarding listener.
		return _sections;
	}

	public void beginBulkUpdate() {
		// Calls nest. For example, begin, begin, add, add, end leaves the level at 1; the final
		// end brings it to 0 and calls primarySection().updated() once.
		_bulkUpdateLevel++;
	}

	public void endBulkUpdate() {
		// The assert runs only when assertions are enabled. Without them, an extra end drives the
		// level below zero, and updated() is not called again until the level returns to zero.
		assert _bulkUpdateLevel > 0 : "Too many bulk update ends";
		if (--_bulkUpdateLevel == 0) {
			primarySection().updated();
		}
	}

	private boolean isLastUpdate() {
		// True outside any bulk update, so single edits are passed on as final.
		if (_bulkUpdateLevel > 0) {
			return false;
		} else {
			return true;
		}
	}

	public Section add(Section section) {

		// The section gets its form reference before it joins the list, and its listener forwards
		// value and state changes to this form's listeners.
		section.setForm(this);

		_sections.add(section);

		section.addListener(new FieldSetListener() {

			public void updatedFieldValue(FieldSet s, FormItem item) throws Throwable {
				
				Form.this.notifyOfValueUpdate();
			}

			public void updatedFieldState(FieldSet s, FormItem item, arc.gui.form.FormItem.Property p) {
				
				Form.this.notifyOfStateUpdate(p);
			}

			public void updatedFields(FieldSet s) {
			}

			public void addedField(FieldSet s, FormItem item, int idx, boolean lastEdit) throws Throwable {
				Form.this.notifyOfValueUpdate();
			}

			public void removedField(FieldSet s, FormItem item, int idx, boolean lastEdit) throws Throwable {
				Form.this.notifyOfValueUpdate();
				// Removing an item that had an initial value counts as a change for changed(),
				// even if every remaining item matches its initial value.
				if (item.hasInitialValue()) {
					_itemRemoved = true;
				}
			}
		});
		_needToRender = true;

		return section;
	}

	public void ensureMinimumOccursForLast() throws Throwable {
		primarySection().ensureMinimumOccursForLast();
	}

	public FormItem add(FormItem f) throws Throwable {

		// isLastUpdate tells the section whether this edit ends a batch or is one of several
		// inside a bulk update.
		primarySection().add(f, isLastUpdate());
		_needToRender = true;

		return f;
	}

	public <T> Field<T> add(Field<T> f) throws Throwable {

		// The cast selects add(FormItem). Without it, overload resolution would pick this method
		// again and recurse without end.
		add((FormItem) f);
		return f;
	}

	public <T> Field<T> defineAndAddField(String name, DataType type, String description, int minMaxOccurs) throws Throwable {

		// The description also serves as help text, and minOccurs equals maxOccurs. For example, 1
		// makes the field required exactly once.
		return defineAndAddField(name, type, description, description, minMaxOccurs, minMaxOccurs);
	}

	public <T> Field<T> defineAndAddField(String name, DataType type, String description, String helpText, int minMaxOccurs) throws Throwable {

		return defineAndAddField(name, type, description, helpText, minMaxOccurs, minMaxOccurs);
	}

	public <T> Field<T> defineAndAddField(String name, DataType type, String description, String helpText, int minOccurs, int maxOccurs) throws Throwable {

		// Type erasure makes this cast unchecked, so it has no effect at run time.
		@SuppressWarnings("unchecked")
		Field<T> f = (Field<T>) new Field<String>(new FieldDefinition(name, type, description, helpText, minOccurs,
                maxOccurs));
		
		return add(f);
	}

	public <T> void addConstantItem(String name, String description, T value) throws Throwable {

		// A constant item allows 0 to 1 occurrences and stores the value's toString(). A null
		// value leaves the field empty.
		Field<String> f = new Field<String>(name, ConstantType.DEFAULT, description, 0, 1);
		if (value != null) {
			f.setValue(value.toString());
		}
		add(f);
	}

	public FieldGroup add(FieldGroup group) throws Throwable {

		// The group joins the primary section and gets its own forwarding listener. Removals
		// inside a group do not set _itemRemoved.
		primarySection().add(group, isLastUpdate());

		group.addListener(new FieldSetListener() {

			public void updatedFieldValue(FieldSet s, FormItem item) throws Throwable {
				Form.this.notifyOfValueUpdate();
			}

			public void addedField(FieldSet s, FormItem item, int idx, boolean lastEdit) throws Throwable {
				Form.this.notifyOfValueUpdate();
			}

			public void removedField(FieldSet s, FormItem item, int idx, boolean lastEdit) throws Throwable {
				Form.this.notifyOfValueUpdate();
			}

			public void updatedFieldState(FieldSet s, FormItem f, arc.gui.form.FormItem.Property p) {
				Form.this.notifyOfStateUpdate(p);
			}

			public void updatedFields(FieldSet s) {
			}
		});

		_needToRender = true;

		return group;
	}

	public void remove(FormItem f) throws Throwable {

		primarySection().remove(f, isLastUpdate());
		_needToRender = true;
	}

	public void replace(FormItem o, FormItem n) throws Throwable {

		primarySection().replace(o, n, isLastUpdate());
		_needToRender = true;
	}

	public FormItem field(String label) {

		// This lookup and the ones below search only the primary section, never later sections.
		return primarySection().field(label);
	}

	public List<FormItem> fields(String title) {

		return primarySection().fields(title);
	}

	public FormItem fieldByName(String name) {

		return primarySection().fieldByName(name);
	}

	public List<FormItem> fieldsByName(String name) {

		return primarySection().fieldsByName(name);
	}

	public List<FormItem> fields(FormItem item) {

		return primarySection().fields(item);
	}

	public <T> List<T> values(String title) {

		// Each matching item's value is cast to T without a check. A wrong T fails only where an
		// element is used.
		return Transform.transformNE(fields(title), new Transformer<FormItem, T>() {
			@SuppressWarnings("unchecked")
			public T transform(FormItem fi) throws Throwable {
				return (T) fi.value();
			}
		});
	}

	public <T> List<T> values(FormItem item) {

		return Transform.transformNE(fields(item), new Transformer<FormItem, T>() {
			@SuppressWarnings("unchecked")
			public T transform(FormItem fi) throws Throwable {
				return (T) fi.value();
			}
		});
	}

	public void render() throws Throwable {
		
		// Rebuilds only when _needToRender is set. Otherwise nothing happens.
		renderForm();
	}

	// ////////////////////////////////////////////////////////////////////
	// Implementation of MustBeValid
	// ////////////////////////////////////////////////////////////////////
	public Validity valid() {

		// An optional form with no value at all is valid, even if mandatory fields are empty.
		if (_optional && !hasSomeValue()) {
			return IsValid.INSTANCE;
		}
		for (Section s : _sections) {
			// The first invalid section's Validity is returned as is, so its reason reaches the
			// caller.
			Validity v = s.valid();
			if (!v.valid()) {
				return v;
			}
		}
		// Applied only after every section is valid, so the "No changes" message never hides a
		// field error.
		if (mustChangeToBeValid()) {
			if (changed()) {
				return IsValid.INSTANCE;
			} else {
				return new IsNotValid("No changes have been made");
			}
		}
		return IsValid.INSTANCE;
	}

	// ////////////////////////////////////////////////////////////////////
	// Implementation of InterfaceComponent
	// ////////////////////////////////////////////////////////////////////
	public Region gui() throws Throwable {
		// Returns the same node on every call. It is rebuilt only when a change has flagged it.
		renderForm();
		return this;
	}

	// ////////////////////////////////////////////////////////////////////
	// Private Implementation Methods
	// ////////////////////////////////////////////////////////////////////
	private void renderForm() throws Throwable {
		if (_needToRender) {
			// Listeners hear rendering before the factory builds the GUI, and rendered after
			// _needToRender is cleared.
			notifyOfRendering();

			// Use the Form factory to create the gui
			Node fg = FormFactory.factory().createFormGUI(this);
			
			Node content;
			
			if(_title == null && _instructions == null){
				// With neither title nor instructions, the factory node is placed directly,
				// without a wrapper.
				content  = fg;
			} else {
				
				// If either of the title or instructions
				// are specified, wrap them around the form
				// contents in a panel.
				VBox vp = new VBox();
				DecorationUtil.setBackgroundColour(vp, NiceColours.WHITE);
				
				if(isWidth100()){
					vp.setFillWidth(true);
				}
										
				if(_title != null){
					Label title = new Label(_title);
					title.setFont(Font.font(null,FontWeight.BOLD,12));
					title.setPrefHeight(20);					
					VBox.setMargin(title, new Insets(4));
					vp.getChildren().add(title);
					
				}
				
				if(_instructions != null){
					WellPane ins = new WellPane(_instructions,WellPane.WellPaneStyle.INFO);
					InsetUtil.setMarginTop(ins,12);
					TooltipUtil.install(ins,"Instructions");
					vp.getChildren().add(ins);
				}
				
				vp.getChildren().add(fg);
				
				content = vp;
			}
			
			// Drop any previously rendered content before showing the new one.
			_cp.getChildren().clear();
			// Replacing children, rather than adding, keeps only the latest content in the
			// container.
			_cp.getChildren().add(content);
			
			// While not ideal, this is a useful hack
			// in the cases where we are trying 
			// to make the form span the full width.
			// We listen on the forms prefwidth
			// and set the prefwidth of the created
			// content gui to match.
			if (_widthListener != null) {
				// Without this removal, each rerender would leave another listener resizing old,
				// detached content.
				prefWidthProperty().removeListener(_widthListener);
			}
			_widthListener = new ChangeListener<Number>(){

				@Override
				public void changed(
						ObservableValue<? extends Number> observable,
						Number oldValue, Number newValue) {
					// Only a Region has a preferred width to set. A ChangeListener fires only on
					// later changes, so the current preferred width is not applied until it
					// changes.
					if(fg instanceof Region && newValue != null){
						Region r = (Region)fg;
						r.setPrefWidth(newValue.doubleValue());
					}
					
				}};
			prefWidthProperty().addListener(_widthListener);
			
			
			// Cleared only after a successful build. If the factory throws, the flag stays true
			// and the next render tries again.
			_needToRender = false;
			notifyOfRendered();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Other public methods.
	// ////////////////////////////////////////////////////////////////////
	public void reset() throws Throwable {
		// Each section resets its own items in list order.
		for (Section s : _sections) {
			s.reset();
		}
	}

	public void validate() throws Throwable {
		for (Section s : _sections) {
			s.validate();
		}
	}

	public boolean hasSomeValue() {
		for (Section s : _sections) {
			if (s.hasSomeValue()) {
				return true;
			}
		}
		return false;
	}

	public void clear() throws Throwable {
		for (int i = 0; i < _sections.size(); i++) {
			_sections.get(i).clear();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Private Implementation Methods
	// ////////////////////////////////////////////////////////////////////
	private void notifyOfValueUpdate() throws Throwable {
		// Value changes go to FormListeners and StateChangeListeners, but not to
		// FormPropertyChangeListeners. Vector iterators are fail-fast, so adding or removing a
		// FormListener inside a callback throws ConcurrentModificationException.
		if (_listeners != null) {
			for (FormListener l : _listeners) {
				l.formValuesUpdated(this);
			}
		}
		if (_changeListeners != null) {
			for (StateChangeListener l : _changeListeners) {
				l.notifyOfChangeInState();
			}
		}
	}

	private void notifyOfStateUpdate(arc.gui.form.FormItem.Property p) {
		// State changes go to FormListeners and FormPropertyChangeListeners, but not to
		// StateChangeListeners.
		if (_listeners != null) {
			for (FormListener l : _listeners) {
				l.formStateUpdated(this, p);
			}
		}
		if (_formChangeListeners != null) {
			for (FormPropertyChangeListener l : _formChangeListeners) {
				l.notifyOfChangeInState(this, p);
			}
		}
	}

	public void notifyOfRendering() {
		if (_listeners != null) {
			// The index loop rereads size() on each step, so a listener added during a callback is
			// also called in this pass.
			for (int i = 0; i < _listeners.size(); i++) {
				_listeners.get(i).rendering(this);
			}
		}
	}

	public void notifyOfRendered() {
		if (_listeners != null) {
			for (int i = 0; i < _listeners.size(); i++) {
				_listeners.get(i).rendered(this);
			}
		}
	}

	public void notifyOfFieldResize() {
	}

	public void removeAllRenderListeners() {
	}

	public boolean mustChangeToBeValid() {
		return _mustChangeToBeValid;
	}

	/**
	 * The form will not be valid unless a change has been made and form is
	 * otherwise valid.
	 */
	public void setMustChangeToBeValid(boolean mustChange) {
		this._mustChangeToBeValid = mustChange;
	}

	public boolean changed() {
		
		// A recorded removal counts as a change before any section is asked.
		if(_itemRemoved){
			return true;
		}
		
		// The primary section is checked again in the loop, but that cannot change the result.
		if (primarySection().changed()) {
			return true;
		}
		if (_sections != null) {
			for (Section s : _sections) {
				if (s.changed()) {
					return true;
				}
			}
		}
		return false;
	}

	public void updateInitialValues() {

		// Each section moves its initial values. _itemRemoved stays as it is, so a past removal
		// still counts as a change.
		if (_sections != null) {
			for (Section s : _sections) {
				s.updateInitialValues();
			}
		}
	}

	public void addChangeListener(StateChangeListener listener) {

		if (_changeListeners == null) {
			// The ArrayList starts with a capacity of 2.
			_changeListeners = new ArrayList<StateChangeListener>(2);
		}
		_changeListeners.add(listener);
	}

	public void removeChangeListener(StateChangeListener listener) {

		if (_changeListeners == null) {
			return;
		}
		_changeListeners.remove(listener);
	}

	public void addPropertyChangeListener(FormPropertyChangeListener listener) {

		if (_formChangeListeners == null) {
			_formChangeListeners = new Vector<FormPropertyChangeListener>(2);
		}
		_formChangeListeners.add(listener);
	}

	public void removePropertyChangeListener(FormPropertyChangeListener listener) {

		if (_formChangeListeners == null) {
			return;
		}
		_formChangeListeners.remove(listener);
	}

	/**
	 * Collects Field items that report hasBeenModified. The list stays null until the first match,
	 * so modifiedFields() returns null, not an empty list, when nothing was modified.
	 */
	private static class ModifiedFieldVisitor implements FormItemVisitor {

		private List<Field> _fields = null;

		public ModifiedFieldVisitor() {
		}

		public List<Field> fields() {
			return _fields;
		}

		public void visit(FormItem fi) {

			if (fi instanceof Field<?>) {
				Field<?> f = (Field<?>) fi;
				if (f.hasBeenModified()) {
					if (_fields == null) {
						_fields = new ArrayList<Field>();
					}
					_fields.add(f);
				}
			}
		}
	}

	public Form createModifiedOnlyCopy(FormEditMode editMode) throws Throwable {

		// Keeps only the items that report hasBeenModified.
		return createCopy(editMode, new Predicate<FormItem>() {

			public boolean eval(FormItem fi) throws Throwable {

				if (fi.hasBeenModified()) {
					return true;
				} else {
					return false;
				}
			}

		});
	}

	public Form createCopy(FormEditMode editMode, Predicate<FormItem> p) throws Throwable {

		// The new form's default section is cleared and replaced with filtered copies of each
		// section. Title, instructions and display flags are not copied, and the copies skip
		// add(Section) wiring.
		Form copy = new Form(editMode, _layout, _summaryHelpMode);
		copy._sections.clear();
		for (Section s : _sections) {
			copy._sections.add(s.copyOf(p));
		}
		return copy;
	}

	public List<Field> modifiedFields() {
		ModifiedFieldVisitor mfv = new ModifiedFieldVisitor();
		visit(mfv);
		return mfv.fields();
	}

	/**
	 * Matches FieldGroups whose definition is the same object as the variant's definition, looking
	 * only at each section's fields() list. Returns null when nothing matches.
	 */
	public Collection<FieldGroup> groups(FieldGroup variant) {
		List<FieldGroup> groups = null;
		for (Section s : _sections) {
			List<FormItem> sis = s.fields();
			if (sis != null) {
				for (FormItem fi : sis) {
					if ((fi instanceof FieldGroup) && (fi.definition() == variant.definition())) {
						if (groups == null) {
							groups = new ArrayList<FieldGroup>();
						}
						groups.add((FieldGroup) fi);
					}
				}
			}
		}
		return groups;
	}

	@SuppressWarnings("unchecked")
	public <T> Collection<Field<T>> fields(Field<T> field) {
		List<Field<T>> fields = null;
		for (Section s : _sections) {
			List<FormItem> sis = s.fields();
			if (sis != null) {
				for (FormItem fi : sis) {
					// Uses the same identity test on definitions as groups(), and also returns
					// null when nothing matches.
					if ((fi instanceof Field) && (fi.definition() == field.definition())) {
						if (fields == null) {
							fields = new ArrayList<Field<T>>();
						}
						fields.add((Field<T>) fi);
					}
				}
			}
		}
		return fields;
	}

	/**
	 * Each section is visited in list order.
	 */
	public void visit(FormItemVisitor visitor) {
		if (_sections != null) {
			for (Section s : _sections) {
				s.visit(visitor);
			}
		}
	}

	public void save(XmlWriter w) throws Throwable {
		// A null predicate is passed on to each section's save, and the sections decide what it
		// means.
		save(w, null);
	}

	public void save(XmlWriter w, Predicate<FormItem> p) throws Throwable {
		if (_sections != null) {
			for (Section s : _sections) {
				s.save(w, p);
			}
		}
	}

	/**
	 * Returns the inner AnchorPane that holds the rendered content, not the content node.
	 */
	protected Node contentAsBaseWidget(){
		return _cp;
	}
		
}
