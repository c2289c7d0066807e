/*
 * Offers a combo box whose list is reloaded from a DataSource whenever a key other than Tab is
 * pressed in its editor or its armed state changes. loadAndShow asks for the first 100 entries
 * with no filter and, inside ApplicationThread.execute, replaces the items and opens the list.
 * Cells show each entry's listLabel text. EmptyComboBoxEntry stands in for an empty result;
 * NullComboBoxEntry carries blank text and a null value.
 */
package arc.gui.jfx.widget.input;

import arc.exception.ThrowableUtil;
import arc.gui.jfx.data.DataLoadAction;
import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.data.DataSource;
import arc.gui.jfx.widget.combo.ComboBoxEntry;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.ListUtil;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

public class DynamicComboBox<T> extends ComboBox<ComboBoxEntry<T>> {

    private DataSource<ComboBoxEntry<T>> _ds;

    /**
     * Shown as the only item when a load returns nothing; its last constructor argument is false,
     * where NullComboBoxEntry passes true.
     */
    public class EmptyComboBoxEntry extends ComboBoxEntry<T> {
        public EmptyComboBoxEntry() {
            super("no values ...", (T)null, "There are no values to select", false);
        }
    }

    public class NullComboBoxEntry extends ComboBoxEntry<T> {
        public NullComboBoxEntry() {
            super("", (T)null, "", true);
        }
    }
    
    public DynamicComboBox(DataSource<ComboBoxEntry<T>> ds) {
        _ds = ds;

        getEditor().setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Tab is let through with no load, so moving focus out does not refresh the list.
                if (event.getCode() == KeyCode.TAB) {
                    return;
                }
                // The load is deferred through executeAsync rather than run inside the key
                // handler.
                ApplicationThread.executeAsync(new Runnable() {

                    @Override
                    public void run() {
                        ThrowableUtil.runWithError("Key press in DynamicComboBox",new ThrowableUtil.RunnableWithError() {

                            @Override
                            public void run() throws Throwable {
                                loadAndShow();
                            }
                        });
                            
                    }
                });
            }
        });

        // Fires on every change of armed, to true and back to false, so one click can start two
        // loads.
        armedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                ThrowableUtil.runWithError("Mouse click in DynamicComboBox", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {
                        loadAndShow();
                    }
                });
            }
        });

        setCellFactory(new Callback<ListView<ComboBoxEntry<T>>, ListCell<ComboBoxEntry<T>>>() {
            @Override
            public ListCell<ComboBoxEntry<T>> call(ListView<ComboBoxEntry<T>> param) {
                final ListCell<ComboBoxEntry<T>> cell = new ListCell<ComboBoxEntry<T>>() {
                    @Override
                    public void updateItem(ComboBoxEntry<T> item, boolean empty) {
                        super.updateItem(item, empty);
                        // Sets the minimum height of the list on every cell update.
                        getListView().setMinHeight(100.0);
                        if (!empty && (item != null)) {
                            String t = item.listLabel();
                            // A null label gives a blank cell, as an empty cell does.
                            if (t == null) {
                                setText(null);
                            } else {
                                setText(t.toString());
                            }
                        } else {
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        });
    }

    private void loadAndShow() throws Throwable {
        // A null filter with range 0 to 100, so at most the first 100 entries are asked for,
        // whatever is typed.
        _ds.load(null, 0, 100, new DataLoadHandler<ComboBoxEntry<T>>() {

            @Override
            public void loaded(long start, long end, long total, final List<ComboBoxEntry<T>> entries, DataLoadAction action) {
                ApplicationThread.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Items are replaced wholesale, unless the same entries came back (a
                        // cached load), so the value picked is kept. A null or empty result shows a
                        // single EmptyComboBoxEntry, and the popup is opened either way.
                        if (ListUtil.isEmpty(entries)) {
                            getItems().clear();
                            getItems().add(new EmptyComboBoxEntry());
                        } else if (!getItems().equals(entries)) {
                            getItems().clear();
                            getItems().addAll(entries);
                        }
                        show();
                    }
                });
            }

            @Override
            public void updateTotal(long total) {

            }
        });
    }
}
