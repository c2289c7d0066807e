/*
 * Wraps an auto-complete text field with a small close icon laid over its top-right corner, and
 * reports to a single listener when the user submits or clears the text. How the control behaves
 * depends on a configuration that is loaded asynchronously. Once it arrives, the prompt and
 * minimum suggest length are applied on the application thread and suggestions are turned off for
 * the LITERAL type. If text search is disabled, the whole control is hidden and takes no layout
 * space. Until the configuration has loaded, submitting non-blank text sends nothing, and where()
 * depends on it.
 */
package arc.gui.jfx.query;

import arc.exception.ThrowableUtil;
import arc.gui.image.Image;
import arc.gui.jfx.widget.icon.FontAwesomeIcon;
import arc.gui.jfx.widget.input.AutoCompleteTextField;
import arc.gui.text.TextSuggestion;
import arc.mf.client.future.FutureResult;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.model.asset.search.TextSearchConfiguration;
import arc.utils.StringUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

public class TextSearch extends StackPane {

    /**
     * Shared by all instances; each one adds its own nodeCopy, because a JavaFX node can have only
     * one parent.
     */
    private static final Image CLOSE_ICON = FontAwesomeIcon.Icon.CLOSE.image(10, 10);

    private AutoCompleteTextField<TextSuggestion> _text;

    private TextSearchListener _tl;

    private TextSearchConfiguration _config;

    public TextSearch(TextSuggestionDataSource tds) throws Throwable {

        _text = new AutoCompleteTextField<TextSuggestion>(tds);
        getChildren().add(_text);

        HBox.setHgrow(_text, Priority.ALWAYS);
        _text.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                handleAction();
            }
        });

        // Makes the text field follow this pane's preferred width, which SearchPanel sets through
        // setPrefWidth.
        prefWidthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

                _text.setPrefWidth(newValue.doubleValue());

            }

        });

        setUpClearButton();

        // configure hands the UI changes to ApplicationThread to run.
        TextSearchConfiguration.loadInFuture().then(new FutureResult<TextSearchConfiguration>() {

            @Override
            public void result(TextSearchConfiguration r) throws Throwable {

                configure(r);

            }
        });

    }

    private void setUpClearButton() {

        // The maximum size stops the StackPane from stretching the icon over the whole field;
        // TOP_RIGHT alignment then places it in the corner.
        StackPane clearButton = new StackPane(CLOSE_ICON.nodeCopy());
        clearButton.setMaxSize(10, 10);
        clearButton.setPadding(new Insets(2));
        clearButton.setOpacity(0.5);

        StackPane.setAlignment(clearButton, Pos.TOP_RIGHT);
        clearButton.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                handleClear();
                // Moves focus from the text field to the icon after clearing.
                clearButton.requestFocus();
            }
        });

        clearButton.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                clearButton.setOpacity(0.5);
            }
        });
        clearButton.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                clearButton.setOpacity(1);
            }
        });

        getChildren().add(clearButton);

    }

    private void configure(TextSearchConfiguration config) {

        _config = config;
        ApplicationThread.executeWithError("Configuring text search", new ThrowableUtil.RunnableWithError() {

            @Override
            public void run() throws Throwable {

                if (_config.enabled()) {

                    setPrompt(_config.propmt());
                    setMinSuggestTextLength(_config.minSuggestTextLength());
                    if (_config.type() == TextSearchConfiguration.Type.LITERAL) {
                        _text.setSuggest(false);
                    }
                } else {
                    /*
                     * Disable the search.
                     */
                    setVisible(false);
                    setManaged(false);
                }

            }
        });
    }

    /**
     * The text is cleared even when no listener is set. The listener is told of the clear whether
     * or not the configuration has loaded.
     */
    private void handleClear() {

        _text.clear();
        if (_tl == null) {
            return;
        }
        ThrowableUtil.runWithError("Notifying of change in text search", new ThrowableUtil.RunnableWithError() {

            @Override
            public void run() throws Throwable {

                _tl.clear();

            }
        });

    }

    /**
     * Blank text counts as a clear. Non-blank text notifies only once the configuration has
     * loaded; before that, the action is ignored.
     */
    private void handleAction() {

        if (_tl == null) {
            return;
        }
        ThrowableUtil.runWithError("Notifying of change in text search", new ThrowableUtil.RunnableWithError() {

            @Override
            public void run() throws Throwable {

                String t = _text.getText();
                if (StringUtil.isEmptyOrNullOrWhitespace(t)) {
                    _tl.clear();
                } else if (_config != null) {
                    _tl.search(TextSearch.this);
                }

            }
        });

    }

    /**
     * A null prompt leaves the current prompt text as it is.
     */
    public void setPrompt(String s) {

        if (s != null) {
            _text.promptTextProperty().set(s);
        }
    }

    public void setMinSuggestTextLength(int i) {

        _text.setMinSuggestTextLength(i);
    }

    public String text() {

        return _text.getText();
    }

    /**
     * Keeps a single listener; each call replaces the previous one.
     */
    public void addListener(TextSearchListener l) {

        _tl = l;
    }

    /**
     * Delegates to the loaded configuration, which builds the condition for the raw text w.
     */
    public String where(String w) {

        return _config.where(w);

    }

}
