/*
 * Builds the JavaFX node tree for a form and rebuilds it when the form's fields change.
 * createFormGUI renders only the primary section of a one-section form; the section's fields are
 * split into column FieldSets if needed, and each column becomes a StackPane holding a FormTable
 * grid of label, control icons, field widget and optional help text. Field widgets come from
 * _formItemFactory. The add and remove icons edit the FieldSet directly, and the
 * FormFieldSetListener on each column rebuilds that column's grid inside the same StackPane when
 * the set reports a final add or remove, or a bulk update.
 */
package arc.gui.jfx.form;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.FieldSet;
import arc.gui.form.FieldSetListener;
import arc.gui.form.Form;
import arc.gui.form.FormFactoryImpl;
import arc.gui.form.FormLayout;
import arc.gui.form.FormSummaryHelpMode;
import arc.gui.form.Section;
import arc.gui.image.ResourceImage;
import arc.gui.image.StandardImages;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.form.item.FormItem;
import arc.gui.jfx.form.item.FormItemFocusListener;
import arc.gui.jfx.form.item.FormItemStyle;
import arc.gui.jfx.form.item.FormSubmitOnEnter;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.util.HasStylableText;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.gui.jfx.widget.util.TextUtil;
import arc.mf.dtype.DataType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Creates a GUI widget for a form or any section within it.
 * 
 *         This class creates a widget graph, attaching widget event hooks to
 *         listen for user interaction, and attaches to the corresponding form
 *         hooks when the form fields are enabled and visible.
 */
public class FormFactory implements FormFactoryImpl {

    /**
     * Produces the control widget for each field through widgetFor; addFormItem forwards DataType
     * registrations to it.
     */
    private FormItemFactory _formItemFactory;

    public FormFactory() {

        _formItemFactory = new FormItemFactory(this);
    }

    public void addFormItem(DataType dataType, FormItem formItem) {

        _formItemFactory.addFormItem(dataType, formItem);
    }

    /*
     * (non-Javadoc)
     * 
     * @see arc.gui.form.FormFactoryImpl#createFormGUI(arc.gui.form.Form)
     */
    public Node createFormGUI(Form f) throws Throwable {

        // A null layout is handled the same as SINGLE_PAGE.
        FormLayout layout = f.formLayout();

        if (layout == null || layout.equals(FormLayout.SINGLE_PAGE)) {
            Node w = createSinglePageLayout(f);
            return w;
        } else if (layout.equals(FormLayout.MULTI_PAGE) || layout.equals(FormLayout.WIZARD)) {

        }
        // The MULTI_PAGE and WIZARD branch is empty, so every layout value ends up in the
        // single-page layout.
        Node w = createSinglePageLayout(f);
        return w;
    }

    private Node createSinglePageLayout(Form f) throws Throwable {
        // Only a form with exactly one section is rendered; any other section count returns null
        // instead of a node.
        if (f.numberOfSections() == 1) {
            Section ps = f.primarySection();
            // A null UpdateListener is passed, so rebuilds of this form notify nobody beyond the
            // form's own render hooks.
            return createSectionGUI(f, ps, null);

        } else {
            return null;
        }
    }

    /**
     * The Section is passed on as the FieldSet whose fields become the grid rows.
     */
    private Node createSectionGUI(Form form, Section s, UpdateListener ul) throws Throwable {
        return createDynamicForm(form, s, ul);
    }

    /**
     * Holds the container pane and the grid currently inside it, so a change to the field set can
     * swap in a freshly built grid without replacing the container.
     */
    private class FormFieldSetListener implements FieldSetListener {
        private Form _form;
        private FieldSet _fs;
        private Pane _pp;
        private Node _formWidget;
        private UpdateListener _ul;

        private FormSubmitOnEnter _fse;

        public FormFieldSetListener(Form form, FieldSet fs, Pane pp, Node formWidget, UpdateListener ul,
                FormSubmitOnEnter fse) {
            _form = form;
            _fs = fs;
            _pp = pp;
            _formWidget = formWidget;
            _ul = ul;
            _fse = fse;
        }

        @Override
        public void addedField(FieldSet fs, arc.gui.form.FormItem item, int idx, boolean lastEdit) {
            // Only the last edit of a sequence triggers a rebuild, so a batch of additions
            // rebuilds the grid once.
            if (lastEdit) {
                regenerate(fs);
            }
        }

        @Override
        public void removedField(FieldSet fs, arc.gui.form.FormItem item, int idx, boolean lastEdit) {
            if (lastEdit) {
                regenerate(fs);
            }
        }

        /**
         * Value changes leave the grid as it is.
         */
        @Override
        public void updatedFieldValue(FieldSet fs, arc.gui.form.FormItem fi) {

        }

        /**
         * The rebuild uses the FieldSet captured at construction, not the fs argument, and always
         * builds a top-level grid, with subGroup false. Render listeners are cleared after the
         * rendering notice and before the new widgets are built, so notifyOfRendered reaches only
         * listeners added during this rebuild.
         */
        private void regenerate(FieldSet fs) {
            // remove old

            _pp.getChildren().remove(_formWidget);

            _form.notifyOfRendering();
            _form.removeAllRenderListeners();

            // create new
            _formWidget = createDynamicForm(_form, _fs, false, _fse);

            // insert new
            _pp.getChildren().add(_formWidget);
            _form.notifyOfRendered();

            if (_ul != null) {
                // The listener receives the container pane, which stays the same object across
                // rebuilds.
                _ul.updated(_pp);
            }

        }

        @Override
        public void updatedFieldState(FieldSet fs, arc.gui.form.FormItem fi, arc.gui.form.FormItem.Property property) {

        }

        @Override
        public void updatedFields(FieldSet fs) {
            // A bulk update rebuilds unconditionally, with no lastEdit check.
            regenerate(fs);

        }
    }

    private interface UpdateListener {

        void updated(Node pane);

    }

    public Node createDynamicForm(Form form, FieldSet fs, UpdateListener ul) throws Throwable {

        // fse is null when submit-on-enter is off; one instance is shared by every column and by
        // later rebuilds.
        FormSubmitOnEnter fse = form.submitOnEnter() ? new FormSubmitOnEnter(form) : null;

        return createMultiColumnForm(form, fs, ul, fse);
    }

    private Node createMultiColumnForm(Form form, FieldSet fs, UpdateListener ul, FormSubmitOnEnter fse)
            throws Throwable {
        // A single column needs no HBox wrapper.
        if (fs.numberOfColumns() == 1) {
            return createDynamicFormInContainer(form, fs, ul, fse);
        }

        // else: use HBox
        Vector<FieldSet> cols = splitIntoColumns(fs);
        // Each column gets its own container, grid and field-set listener, so a change in one
        // column rebuilds only that column. For example, 7 fields in 3 columns become columns of
        // 3, 3 and 1.
        HBox hp = new HBox();
        for (int i = 0; i < cols.size(); i++) {
            hp.getChildren().add(createDynamicFormInContainer(form, cols.get(i), ul, fse));
            hp.setSpacing(8.0);
        }
        return hp;
    }

    /**
     * 
     * @param form
     * @param fs
     * @param ul
     * @param fse
     *            may be null, in which case there will be no handling for the
     *            enter key
     * 
     * @return
     */
    private Node createDynamicFormInContainer(Form form, FieldSet fs, UpdateListener ul, FormSubmitOnEnter fse) {

        final GridPane formWidget = createDynamicForm(form, fs, false, fse);

        final Pane pp = new StackPane();

        // Splits the container's preferred width across the grid columns. Label, icons and element
        // columns are assumed, with every column between the first and last treated as a fixed
        // 20-pixel icon column. For example, with 5 columns and a width of 400, nIcons is 3, w is
        // 400 - 60 = 340, the label gets 68, the three icons get 20 each and the element gets 272.
        pp.prefWidthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

                if (newValue == null) {
                    return;
                }

                // After a rebuild, the new grid is child 0, so it picks up this sizing on the next
                // width change.
                Node current = pp.getChildren().isEmpty() ? null : pp.getChildren().get(0);
                if (!(current instanceof GridPane)) {
                    return;
                }

                List<ColumnConstraints> ccs = ((GridPane) current).getColumnConstraints();

                // Fewer than 4 columns means there is no label-icons-element layout to size, so
                // the constraints are left alone.
                int s = ccs.size();

                // label, icons, element
                if (s < 4) {
                    return;
                }
                int nIcons = s - 2;
                double w = newValue.doubleValue() - nIcons * 20;
                // If the icons alone use up the width, the existing constraints are kept rather
                // than set to zero or negative values.
                if (w <= 0) {
                    return;
                }
                int indx = 0;
                ColumnConstraints cc = ccs.get(indx++);
                cc.setPrefWidth(w * 0.2);
                for (int i = 0; i < nIcons; i++) {
                    cc = ccs.get(indx++);
                    cc.setPrefWidth(20.0);
                    cc.setMaxWidth(20.0);
                    cc.setMinWidth(20.0);
                }
                cc = ccs.get(indx++);
                cc.setPrefWidth(w * 0.8);

            }
        });

        if (form.isWidth100()) {
            LayoutUtil.setWidth100(pp);
            InsetUtil.setMarginRight(pp, 2.0);
        }

        // The grid is added before the listener is registered, so regenerate can find and remove
        // this exact node.
        pp.getChildren().add(formWidget);

        /*
         * for listener for updates to set of fields to rebuild form
         */
        fs.addListener(new FormFieldSetListener(form, fs, pp, formWidget, ul, fse));
        return pp;
    }

    /**
     * Distributes the fields in order into numberOfColumns new FieldSets bound to the same form.
     * The per-column count is rounded up, so earlier columns are full and the last takes the
     * remainder; with 10 fields in 4 columns, fieldsPerCol is 3, giving 3, 3, 3 and 1.
     */
    private static Vector<FieldSet> splitIntoColumns(FieldSet fs) throws Throwable {
        List<arc.gui.form.FormItem> fields = fs.fields();
        if (fields == null) {
            return null;
        }
        int nbc = fs.numberOfColumns();
        int fieldsPerCol = fs.numberOfFields() / nbc;
        if (fs.numberOfFields() % nbc != 0) {
            fieldsPerCol++;
        }
        Vector<FieldSet> cols = new Vector<FieldSet>(nbc);
        Iterator<arc.gui.form.FormItem> it = fields.iterator();
        for (int c = 0; c < nbc; c++) {
            FieldSet cfs = new FieldSet();
            cfs.setForm(fs.form());
            cols.add(cfs);
            // Stops early once the iterator is exhausted, so trailing columns may be empty when
            // there are more columns than fields.
            for (int i = 0; i < fieldsPerCol && it.hasNext(); i++) {
                cfs.add(it.next());
            }
        }
        return cols;
    }

    /**
     * A subgroup shifts the base column to 1; the read-write style and the subgroup flag are
     * applied only when the table has at least one row.
     */
    public GridPane createDynamicForm(Form f, FieldSet fs, boolean subGroup, FormSubmitOnEnter fse) {

        int baseColNb = subGroup ? 1 : 0;

        FormTable t = createDynamicForm(f, fs, baseColNb, fse);

        if (subGroup && t.getRowConstraints().size() > 0) {
            FormItemStyle.applyReadWriteTo(t);

            if (subGroup) {
                t.setIsSubgroup(true);
            }
        }

        return t;
    }

    /**
     * The column count is 5 when labels are shown and the width is either full or has an explicit
     * label width, 1 when labels are hidden in that case, and 0 otherwise.
     */
    protected FormTable createDynamicForm(Form form, FieldSet fs, int baseColNb, FormSubmitOnEnter fse) {

        int nbCols;
        if (form.isWidth100() || form.labelWidthHasBeenSet()) {
            if (form.showLabels()) {
                // label, help, add, remove, element
                nbCols = 5;
            } else {
                nbCols = 1;
            }
        } else {
            nbCols = 0;
        }
        FormTable t = new FormTable(nbCols);

        // A spacing of 0 leaves the grid's default horizontal gap unchanged.
        if (form.spacing() != 0) {

            t.setHgap(form.spacing());
        }

        // The label column is sized automatically from the longest label only for full-width forms
        // without an explicit label width; an explicit width set later in this method switches
        // auto-sizing off.
        boolean setLabelWidth = false;

        String longestLabel = null;

        if (form.isWidth100()) {
            LayoutUtil.setWidth100(t);
            setLabelWidth = true;
        }

        t.setPadding(new Insets(0));

        if (form.labelWidthHasBeenSet()) {
            t.setLabelColumnWidth(form.labelWidth());

            setLabelWidth = false;
        }

        List<arc.gui.form.FormItem> fis = fs.fields();
        if (fis == null) {
            return t;
        }

        FormSummaryHelpMode summaryHelpMode = form.summaryHelpMode();

        int i = 0;

        for (arc.gui.form.FormItem fi : fis) {

            FieldDefinition defn = fi.definition();

            Label label;

            // With labels hidden the label is null. A field without a definition or title still
            // gets an empty Label, so a label node is still inserted.
            if (!form.showLabels()) {
                label = null;
            } else if (defn != null && fi.title() != null) {
                String l = fi.title() + ":";

                if (setLabelWidth) {
                    // The longest label is chosen by character count, not by rendered width. For
                    // example, "Description:" wins over "Name:" and is measured after the loop.
                    if (longestLabel == null || l.length() > longestLabel.length()) {
                        longestLabel = l;
                    }
                }
                label = new Label(l);
                FontWeight fw = null;
                // Only mandatory fields that are editable in the form's current edit mode get a
                // bold label.
                if (defn.mandatory() && !fi.isReadOnly(form.editMode())) {
                    fw = FontWeight.BOLD;
                }
                label.setFont(Font.font(null, fw, 13));
                InsetUtil.setMarginRight(label, 4.0);

                label.setWrapText(false);
            } else {
                label = new Label();
            }
            if (label != null) {
                if (form.labelWidthHasBeenSet()) {
                    label.setPrefWidth(form.labelWidth());
                }
                if (form.labelColour() != null) {

                    label.setTextFill(form.labelColour());
                }
            }

            // This is null when help is off, when the field has no definition or when no text is
            // available.
            Node hw = summaryHelpWidget(summaryHelpMode, form, defn);

            // Focus listener can be _one_ thing!
            FormItemFocusListener fl = null;
            // When a summary help widget exists, its focus listener replaces the item's own: focus
            // turns the help text orange and losing focus restores the grey set in
            // summaryHelpWidget. The cast holds because that widget is always a HelpText.
            if (hw != null) {

                fl = new FormItemFocusListener() {

                    @Override
                    public void focusOn(Field f) {
                        TextUtil.setColour((HasStylableText) hw, NiceColours.ARC_ORANGE);
                    }

                    @Override
                    public void focusOff(Field f) {
                        TextUtil.setColour((HasStylableText) hw, NiceColours.GREY_AAA);

                    }
                };

            } else {
                fl = fi.focusListener();
            }

            Node w = _formItemFactory.widgetFor(form, fi, fl, fse);

            // Fields with no widget add no row; i counts inserted rows only, so the first row
            // actually inserted gets spacing 0 and later rows get the form spacing.
            if (w != null) {

                int spacing = i == 0 ? 0 : form.spacing();

                t.insert(label, fieldControlIcons(form, fi, fs), w, hw, spacing);
                i++;
            }

        }

        // The measurement uses the bold font so that mandatory labels fit; the extra 4.0 matches
        // the label's right margin.
        if (setLabelWidth && longestLabel != null) {
            Text label = new Text(longestLabel);
            label.setFont(Font.font(null, FontWeight.BOLD, 13));
            double width = label.getLayoutBounds().getWidth();

            t.setLabelColumnWidth(width + 4.0);
        }

        return t;
    }

    /**
     * Under SUMMARY_HELP_UNDERNEATH, the widget and its help are stacked in a full-width VBox;
     * every other mode returns the widget alone.
     */
    private static Node widgetWithHelp(Node w, FormSummaryHelpMode hm, Node help) {

        if (hm.equals(FormSummaryHelpMode.NO_HELP)) {
            return w;
        }
        if (hm.equals(FormSummaryHelpMode.SUMMARY_HELP_UNDERNEATH)) {
            VBox vp = new VBox();
            LayoutUtil.setWidth100(vp);

            vp.getChildren().add(w);
            vp.getChildren().add(help);
            return vp;
        }

        return w;

    }

    /**
     * Pixel width and height of the help, add and remove images.
     */
    public static final int ICON_SIZE = 13;

    /**
     * Returns null when labels are hidden. Otherwise it returns three nodes in the order help,
     * add, remove, with a blank image for any icon that does not apply, so every row has three
     * icon entries.
     */
    private static List<Node> fieldControlIcons(Form form, arc.gui.form.FormItem item, FieldSet fs) {

        if (!form.showLabels()) {
            return null;
        }

        List<Node> icons = new ArrayList<Node>(3);

        icons.add(helpIcon(form, item));

        icons.add(addFieldIcon(form, item, fs));

        icons.add(removeFieldIcon(form, item, fs));

        return icons;

    }

    /**
     * Builds the help icon and its click handler from the field definition and the item's help,
     * then attaches an ErrorIconHandler to whatever icon results. This happens even when help is
     * off, in which case the handler is null. For example, name "age", description "Age in years"
     * and type "Integer" give "age:\n\nAge in years\n\nField data type: Integer\n", followed by
     * the type help text and "\nThis field is mandatory\n".
     */
    private static Node helpIcon(Form form, arc.gui.form.FormItem item) {

        /*
         * handler for dynamic help and other help
         */
        HelpTextHandler hth = null;

        Node helpIcon;

        String dataTypeSummaryHelp = null;

        if (form.showHelp()) {

            FieldDefinition defn = item.definition();

            String dataTypeDetailedHelp = null;
            if (defn != null) {

                // Starting from "" when the name is null keeps the later += from producing the
                // text "null".
                dataTypeSummaryHelp = defn.name() == null ? "" : defn.name() + ":\n";
                if (defn.description() != null) {
                    dataTypeSummaryHelp += "\n" + defn.description() + "\n";
                }
                if (defn.type() != null) {
                    dataTypeSummaryHelp += "\nField data type: " + defn.type().displayName() + "\n";

                    String typeHelpText = defn.type().detailedHelpText();
                    // Detailed type help is preferred; summary type help is the fallback.
                    if (typeHelpText == null) {
                        typeHelpText = defn.type().summaryHelpText();
                    }
                    if (typeHelpText != null) {
                        dataTypeSummaryHelp += typeHelpText;
                    }
                }

                dataTypeSummaryHelp += "\nThis field is " + (defn.mandatory() ? "mandatory" : "optional") + "\n";

                dataTypeDetailedHelp = dataTypeSummaryHelp;
            }

            String helpText = dataTypeDetailedHelp;
            if (item.helpText() != null) {

                // The item's own help is appended after a newline, on top of the definition text
                // or, when there is no definition, on top of an empty string.
                if (helpText == null) {
                    helpText = "";
                }
                helpText += "\n" + item.helpText();
            }

            // A handler is created when there is any static text or dynamic help, so dynamic help
            // alone still gives a clickable icon.
            if (helpText != null || item.dynamicHelp() != null) {
                hth = new HelpTextHandler(helpText, item.dynamicHelp());
            }

            if (hth == null) {
                helpIcon = StandardImages.BLANK.copy().nodeCopy();
            } else {
                helpIcon = new ResourceImage("/resources/images/help.png", ICON_SIZE, ICON_SIZE).nodeCopy();
                helpIcon.setOnMousePressed(hth);

                TooltipUtil.helpTooltip(defn, item, helpIcon);
            }
        } else {
            helpIcon = StandardImages.BLANK.copy().nodeCopy();
        }

        /*
         * Error and disable
         */

        new ErrorIconHandler(helpIcon, form, item, hth, dataTypeSummaryHelp);

        return helpIcon;
    }

    private static Node addFieldIcon(Form form, final arc.gui.form.FormItem fi, final FieldSet fs) {

        FieldDefinition defn = fi.definition();

        if (defn == null) {
            return StandardImages.BLANK.copy().nodeCopy();
        }

        // Add and remove icons appear only for repeatable fields without a fixed occurrence count
        // that are editable in the current edit mode.
        boolean showAdd = defn.maxOccurs() > 1 && !defn.fixedNumberOfOccurrences();
        if (!showAdd) {
            return StandardImages.BLANK.copy().nodeCopy();
        }
        if (fi.isReadOnly(form.editMode())) {
            return StandardImages.BLANK.copy().nodeCopy();
        }

        final Node addIcon = new ResourceImage("/resources/images/add.png", ICON_SIZE, ICON_SIZE).nodeCopy();

        // Enablement is taken from canAddItem once, when the icon is built; a rebuild of the grid
        // creates a fresh icon with a current value.
        addIcon.setDisable(!defn.canAddItem());

        addIcon.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                ThrowableUtil.runWithError("Form add field icon", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {
                        // A clean copy of this item is inserted right after it, and only while the
                        // item is enabled; any failure is reported through runWithError under the
                        // given label.
                        if (fi.enabled()) {
                            fs.addAfter(fi.cleanCopyOf(), fi);
                        }

                    }
                });

            }
        });

        return addIcon;
    }

    private static Node removeFieldIcon(Form form, final arc.gui.form.FormItem fi, final FieldSet fs) {

        FieldDefinition defn = fi.definition();

        if (defn == null) {
            return StandardImages.BLANK.copy().nodeCopy();
        }

        // The same visibility rule as the add icon, so the add and remove columns show or hide
        // together.
        boolean showRemove = defn.maxOccurs() > 1 && !defn.fixedNumberOfOccurrences();
        if (!showRemove) {
            return StandardImages.BLANK.copy().nodeCopy();
        }
        if (fi.isReadOnly(form.editMode())) {
            return StandardImages.BLANK.copy().nodeCopy();
        }
        final Node removeIcon = new ResourceImage("/resources/images/remove.png", ICON_SIZE, ICON_SIZE).nodeCopy();

        // Like the add icon, the disabled state reflects canRemoveItem only at build time.
        removeIcon.setDisable(!defn.canRemoveItem());

        removeIcon.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                ThrowableUtil.runWithError("Form remove field icon", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {

                        // Removal happens only while the item is enabled; errors go through
                        // runWithError.
                        if (fi.enabled()) {
                            fs.remove(fi);
                        }

                    }
                });

            }
        });

        return removeIcon;
    }

    /**
     * The definition's help text is preferred; the description is used only when it is missing and
     * the form shows descriptions.
     */
    private static Node summaryHelpWidget(FormSummaryHelpMode summaryHelpMode, Form form, FieldDefinition defn) {

        if (summaryHelpMode.equals(FormSummaryHelpMode.NO_HELP)) {
            return null;
        }

        if (defn == null) {
            return null;
        }

        String ht = defn.helpText();
        if (ht == null && form.showDescriptions()) {
            ht = defn.description();
        }

        if (ht != null) {
            return summaryHelpWidget(ht);
        }

        return null;
    }

    /**
     * Renders the help as 11-point italic sans-serif text in grey, wrapped in a TextFlow with a
     * preferred width of 200.
     */
    private static TextFlow summaryHelpWidget(String help) {

        if (help == null) {
            return null;
        }

        Text l = new Text(help);

        l.setFont(Font.font("sans-serif", FontPosture.ITALIC, 11));

        TextUtil.setColour(l, NiceColours.GREY_AAA);

        HelpText ht = new HelpText(l);

        ht.setPrefWidth(200);

        return ht;

    }

    /**
     * Exposes its inner Text through stylable, so that TextUtil.setColour can recolour the text on
     * focus changes.
     */
    private static class HelpText extends TextFlow implements HasStylableText {

        private Text _t;

        public HelpText(Text t) {
            super(t);

            _t = t;
        }

        @Override
        public Node stylable() {
            return _t;
        }

    }

}
