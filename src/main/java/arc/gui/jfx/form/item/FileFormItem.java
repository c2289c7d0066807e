/*
 * Builds a path editor for a FileType field: a text field for typing a name, beside a "choose ..."
 * button that opens a native chooser. Both routes end in the text field. Its change listener turns
 * the text into the field's File value, so a chosen file reaches the field by being written into
 * the text. The type's mustBeDirectory, mustBeWritable and extension sets decide which dialog
 * opens and how it is set up.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.FieldRenderOptions;
import arc.gui.form.Form;
import arc.gui.jfx.dimension.Dimension;
import arc.gui.jfx.dimension.NormalizedDimension;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.mf.dtype.FileType;
import arc.utils.ObjectUtil;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.io.File;
import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Possibly one of the more complicated form items around, essentially it is a multiple field widget. The main
 * text field allows a local filename to be typed in, OR a "choose ..." button click will invoke a file chooser
 * dialog
 * 
 */
public class FileFormItem implements FormItem<File> {

    @Override
    public Region create(Form form, final Field<File> f, FormItemFocusListener fl, FormSubmitOnEnter fse) {
        return createWidgetFor(form, f, fl, fse);
    }

    /**
     * The widget is a HBox consisting of a TextField and a Button labelled "choose ...". The background
     * of the TextField is bound to the background of the HBox.
     */
    protected Region createWidgetFor(Form form, final Field<File> f, FormItemFocusListener fl, FormSubmitOnEnter fse) {
        final TextField tf = new TextField();
        FileType ft = (FileType) f.definition().type();
        // The prompt reads "enter a directory name" for directory types and "enter a file name"
        // otherwise.
        String pt = "enter a " + (ft.mustBeDirectory() ? "directory" : "file") + " name";
        tf.setPromptText(pt);
        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String v) {
                // Repeated notifications with an unchanged text are ignored.
                if (ObjectUtil.equals(oldValue, v)) {
                    return;
                }
                ThrowableUtil.runWithError("FileFormItem: " + v, new ThrowableUtil.RunnableWithError() {
                    @Override
                    public void run() throws Throwable {
                        // Empty or null text clears the field to null. Any other text becomes new
                        // File(text) exactly as typed, relative or absolute, with no check that it
                        // exists.
                        if (v == null || v.equals("")) {
                            f.setValue(null);
                        } else {
                            f.setValue(new File(v));
                        }
                    }
                });
            }
        });
        // The text field gets the shared read-write border.
        FormItemStyle.applyReadWriteTo(tf);
        if (fl != null) {
            tf.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (ObjectUtil.equals(newValue, oldValue)) {
                        return;
                    }
                    if (newValue) {
                        fl.focusOn(f);
                    } else {
                        fl.focusOff(f);
                    }
                }
            });
        }

        // The enabled flag makes the text read-only here but fully disables the button below.
        tf.editableProperty().set(f.enabled());
        tf.visibleProperty().set(f.visible());
        if (f.value() != null) {
            tf.setText(f.value().toString());
        }

        // Button showing browse dialog:
        Button bt = new Button("choose ...");
        bt.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String fn = tf.getText();
                // The chooser is opened over the window that holds the text field, starting from
                // the current text.
                File ff = showChooser(fn, f, tf.getScene().getWindow());
                // A cancelled chooser returns null, which leaves the text and the field value as
                // they were.
                if (ff == null) {
                    return;
                } else {
                    try {
                        // The canonical path resolves relative parts, and writing it into the text
                        // fires the text listener, which stores the new File in the field. If
                        // canonicalisation throws, the absolute path is used instead.
                        tf.setText(ff.getCanonicalPath());
                    } catch (IOException e) {
                        tf.setText(ff.getAbsolutePath());
                    }
                }
            }
        });
        bt.setDisable(!f.enabled());
        bt.setVisible(f.visible());
        HBox h = new HBox(new Node[]{tf, bt});
        h.setSpacing(5);
        HBox.setHgrow(tf, Priority.ALWAYS);
        tf.backgroundProperty().bind(h.backgroundProperty());
        FieldRenderOptions ro = f.renderOptions();
        // Without a render width the box takes full width. A NormalizedDimension is resolved
        // against infinity. Any other Dimension is resolved against 1 and truncated to an int.
        if (ro == null || ro.width() == null) {
            LayoutUtil.setWidth100(h);
        } else {
            Dimension roWidth = ro.width();
            if (roWidth instanceof NormalizedDimension) {
                h.setPrefWidth(roWidth.transform(Double.POSITIVE_INFINITY));
            } else {
                h.setPrefWidth((int) roWidth.transform(1D));
            }
        }

        return h;
    }

    /**
     * The field type's mustBeDirectory flag selects a directory chooser over a file chooser.
     */
    private File showChooser(String startFile, Field<File> field, Window w) {
        FileType ft = (FileType) field.definition().type();
        if (ft.mustBeDirectory()) {
            return showDirectoryChooser(startFile, field, w, ft);
        } else {
            return showFileChooser(startFile, field, w, ft);
        }
    }

    /**
     * The dialog takes the field's title and returns null when it is cancelled.
     */
    private File showDirectoryChooser(String startFile, Field<File> field, Window w, FileType ft) {
        DirectoryChooser dc = new DirectoryChooser();
        dc.setTitle(field.title());

        return dc.showDialog(w);
    }

    private File showFileChooser(String startFile, Field<File> field, Window w, FileType ft) {
        FileChooser fc = new FileChooser();
        String t = field.title();
        fc.setTitle(t);
        // Each extension set becomes one chooser filter, labelled with the set's description.
        if (ft.hasExtensions()) {
            fc.getExtensionFilters().addAll(
                    Transform.transformNE(ft.extensionSets(), new Transformer<FileType.ExtensionSet, FileChooser.ExtensionFilter>() {
                        @Override
                        public FileChooser.ExtensionFilter transform(FileType.ExtensionSet es) throws Throwable {
                            return new FileChooser.ExtensionFilter(es.description(), es.extensions());
                        }
                    }));
        }
        // Text from the field is never null but can be empty, in which case an empty initial name
        // is set.
        if (startFile != null) {
            fc.setInitialFileName(startFile);
        }
        // Writable types get a save dialog, which allows a name that does not exist yet. Other
        // types get an open dialog.
        if (ft.mustBeWritable()) {
            return fc.showSaveDialog(w);
        } else {
            return fc.showOpenDialog(w);
        }
    }
}
