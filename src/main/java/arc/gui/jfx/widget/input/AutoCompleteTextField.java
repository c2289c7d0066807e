/*
 * Shows a popup of suggestions under the field as the user types. While suggestions are enabled,
 * each text change cancels any pending data-source load and then either hides the popup (blank
 * text) or calls showPopup. In dynamic mode, set up by the data-source constructor, loadAndShow
 * first shows a "searching" placeholder, then asks the source for matches and fills the popup
 * inside ApplicationThread.execute when they arrive. Otherwise the matches are taken by prefix
 * from the local sorted entry set. Picking an item writes its text with _holdPop raised, hides the
 * popup and fires an ActionEvent on the field.
 */
package arc.gui.jfx.widget.input;

import arc.exception.ThrowableUtil;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.data.DataLoadAction;
import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.query.TextSearchFilter;
import arc.gui.jfx.query.TextSuggestionDataSource;
import arc.gui.jfx.widget.util.TextUtil;
import arc.gui.text.TextSuggestion;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.ListUtil;
import arc.utils.StringUtil;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Side;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class AutoCompleteTextField<T> extends TextField {

	//
	// The local storage of possible entries. This is required to presort
	// the values as the PopupControl (ContextMenu) doesn't sort the values
	// in the popup.
	//
	private final SortedSet<String> _entries;
	/**
	 * One popup is reused for the life of the field; populatePopup and setLoading replace its
	 * items each time.
	 */
	private ContextMenu _entriesPopup;
	/**
	 * Caps how many items populatePopup shows, separately from _nbSuggestionsToShow, which bounds
	 * the load request.
	 */
	int _maxEntries = 10;
	private TextSuggestionDataSource _ds;
	private boolean _dynamic;
	private int _nbSuggestionsToShow;
	private long _maxCount;
	private long _maxCountEach;
	private boolean _deep;
	private int _suggestMinLength = 1;
	/**
	 * Raised only while a chosen suggestion is written into the field, so the text listener does
	 * not reopen the popup for that change.
	 */
	private boolean _holdPop;
	private boolean _enableSuggestion;

	/**
	 * With a null source nothing below is set, so _enableSuggestion stays false and the field
	 * shows no suggestions until setSuggest(true) is called; it then matches against the local
	 * entries.
	 */
	public AutoCompleteTextField(TextSuggestionDataSource ds) {

		// this() must run first because it creates the entry set and popup and registers the
		// listeners that read the fields set below.
		this();

		if (ds == null) {
			return;
		}

		_ds = ds;
		_dynamic = true;
		_deep = true;
		_nbSuggestionsToShow = 10;
		_maxCount = Long.MAX_VALUE;
		_maxCountEach = Long.MAX_VALUE;
		_enableSuggestion = true;

	}

	public AutoCompleteTextField() {
		super();
		_entries = new TreeSet<String>();
		_entriesPopup = new ContextMenu();

		textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
				if (_enableSuggestion) {
					if (_ds != null) {
						// Cancels the load started for the earlier text before a new one may be
						// started for this text.
						_ds.cancel();
					}

					String t = getText();
					if (StringUtil.isEmptyOrNullOrWhitespace(t)) {
						_entriesPopup.hide();
					} else {
						// Skips showPopup for the text change made by selecting a suggestion.
						if (_holdPop) {
							return;
						}
						showPopup();
					}
				}
			}
		});
		focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
				// Any focus change, gained or lost, closes the popup.
				_entriesPopup.hide();
			}
		});
		// The field itself fires its ActionEvent on the Enter key press; the Enter release is consumed.
		setOnKeyReleased(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				KeyCode kc = event.getCode();
				if (kc == KeyCode.ENTER) {
					event.consume();
				}
			}

		});

	}

	private void showPopup() {
		if (_dynamic) {
			ThrowableUtil.runWithError("Loading suggestions", new ThrowableUtil.RunnableWithError() {

				@Override
				public void run() throws Throwable {
					loadAndShow();
				}

			});
		} else {
			//Populate the list of matching search strings as a list
			LinkedList<String> searchResult = new LinkedList<String>();
			// Takes the entries from the text up to the text plus the highest char, which are
			// those starting with the text; for example, "ab" against "aa", "ab", "abc" and "b"
			// gives "ab" and "abc".
			searchResult.addAll(_entries.subSet(getText(), getText() + Character.MAX_VALUE));

			// Tests the whole entry set, not the matches, so text that matches nothing still shows
			// the "no suggestions" item whenever entries exist.
			if (_entries.size() > 0) {
				populatePopup(searchResult);
				if (!_entriesPopup.isShowing()) {
					pop();
				}
			} else {
				_entriesPopup.hide();
			}
		}
	}

	protected void loadAndShow() throws Throwable {
		String text = getText();
		// Text shorter than the minimum (default 1) starts no load and leaves the popup as it is.
		if (text.length() < _suggestMinLength) {
			return;
		}

		// The placeholder is shown before the load, so the popup is open while results are
		// pending.
		setLoading();
		// Requests results 0 to _nbSuggestionsToShow, with the deep flag and both count limits
		// passed in the filter.
		_ds.load(new TextSearchFilter(text, _deep, _maxCount, _maxCountEach), 0, _nbSuggestionsToShow,
				new DataLoadHandler<TextSuggestion>() {

					@Override
					public void loaded(long start, long end, long total, final List<TextSuggestion> entries,
							DataLoadAction action) {

						// The popup is changed only inside ApplicationThread.execute, not directly
						// in the load callback.
						ApplicationThread.execute(new Runnable() {
							@Override
							public void run() {
								List<String> results = Transform.transformNE(entries, new Transformer<TextSuggestion, String>() {

									@Override
									public String transform(TextSuggestion input) throws Throwable {
										return input.text();
									}

								});

								populatePopup(results);
								// setLoading has usually opened the popup already, so pop runs
								// only if it was closed in the meantime.
								if (!_entriesPopup.isShowing()) {
									pop();
								}
							}
						});
					}

					@Override
					public void updateTotal(long total) {

					}

				});

	}

	private void setLoading() {
		Label searching = new Label("searching ...");
		TextUtil.setColour(searching, NiceColours.GREY_666);
		// The true argument makes a click on the placeholder close the popup.
		final CustomMenuItem item = new CustomMenuItem(searching, true);
		_entriesPopup.getItems().clear();
		_entriesPopup.getItems().add(item);
		pop();
	}

	private void pop() {
		_entriesPopup.show(this, Side.BOTTOM, 0, 0);
	}

	/**
	 * Returns the live set, so entries added by a caller are what static mode matches against.
	 */
	public SortedSet<String> getEntries() {
		return _entries;
	}

	/**
	 * Populate the entry set with the given search results. Display is limited
	 * to _maxEntries entries.
	 *
	 * @param searchResult
	 *            The set of matching strings.
	 */
	private void populatePopup(List<String> searchResult) {
		List<CustomMenuItem> menuItems = new LinkedList<CustomMenuItem>();
		
		if (ListUtil.isEmpty(searchResult)) {
			Label noSuggestions = new Label("no suggestions");
			TextUtil.setColour(noSuggestions, NiceColours.GREY_666);
			final CustomMenuItem item = new CustomMenuItem(noSuggestions, true);
			item.setOnAction(new EventHandler<ActionEvent>() {
				public void handle(ActionEvent actionEvent) {
					_entriesPopup.hide();
				}
			});
			menuItems.add(item);
		} else {
        
	        // Takes the smaller of the result count and _maxEntries; for example, 25 results with
	        // the default of 10 show the first 10.
	        int count = searchResult.size() > _maxEntries ? _maxEntries : searchResult.size();
	        
	        for (int i = 0; i < count; i++) {
	            final String result = searchResult.get(i);
	            Label entryLabel = new Label(result);
	            CustomMenuItem item = new CustomMenuItem(entryLabel, true);
	            item.setOnAction(new EventHandler<ActionEvent>() {
	                public void handle(ActionEvent actionEvent) {
	                    _holdPop = true;
	                    setText(result);
	                    _entriesPopup.hide();
	                    _holdPop = false;
	                    // Fires an ActionEvent on the field, so its action handlers run after a
	                    // pick just as they do on Enter.
	                    fireEvent(new ActionEvent());
	                }
	            });
	            menuItems.add(item);
	        }
		}

        // The items are swapped in one step, after the whole new list is built.
        _entriesPopup.getItems().clear();
        _entriesPopup.getItems().addAll(menuItems);

    }

	/**
	 * Sets the end of the range requested from the source.
	 */
	public void setNumberOfSuggestionsToShow(int nb) {
		_nbSuggestionsToShow = nb;
	}

	public boolean deep() {
		return _deep;
	}

	public void setMaxSuggest(long max) {
		_maxCount = max;
	}

	public void setMaxSuggestForEach(long max) {
		_maxCountEach = max;
	}

	/**
	 * Checked only by loadAndShow, so it has no effect in static mode.
	 */
	public void setMinSuggestTextLength(int length) {
		_suggestMinLength = length;
	}

	/**
	 * When false, text changes neither cancel loads nor touch the popup.
	 */
	public void setSuggest(boolean enabled) {
		_enableSuggestion = enabled;
	}

}
