/*
 * A JavaFX panel with a list of source mime types from a TranscodeProfile on the left and the
 * editor for the selected type on the right. The profile's mime types resolve asynchronously; the
 * list is filled only afterwards. Selecting a type builds its TranscodeProfileConfigurationGUI
 * once, caches it, and relays its change notifications to this panel's listeners. Validity, value
 * checks and saving are delegated to those cached editors by source type.
 */
package arc.mf.widgets.transcode;

import arc.gui.jfx.widget.event.SelectionHandler;
import arc.gui.jfx.widget.format.WidgetFormatter;
import arc.gui.jfx.widget.list.ListGrid;
import arc.gui.jfx.widget.list.ListGridEntry;
import arc.mf.client.future.FutureGuiResult;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.model.type.MimeType;
import arc.mf.model.type.MimeTypeRef;
import arc.mf.widgets.asset.transcode.TranscodeProfile;
import arc.utils.CollectionUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class TranscodeConfigurationGUI extends HBox {

	private TranscodeProfile _profile;

	private ListGrid<MimeTypeRef> _typeList;

	/**
	 * One editor per source type, so switching types keeps earlier edits; entries are never
	 * removed.
	 */
	private Map<MimeTypeRef, TranscodeProfileConfigurationGUI> _configs = new HashMap<MimeTypeRef, TranscodeProfileConfigurationGUI>();

	private VBox _formContainer;

	private StateChangeListenerRegistry _sl = new StateChangeListenerRegistry();

	/**
	 * Editor shown last; null until the first selection.
	 */
	private TranscodeProfileConfigurationGUI _currentForm;

	/**
	 * Null until loadList runs; hasSomeValueFor and save treat null or empty as nothing set up for
	 * transcoding.
	 */
	private Collection<MimeTypeRef> _froms;
	
	

	public TranscodeConfigurationGUI(TranscodeProfile profile)
			throws Throwable {
		super(10);
		setPadding(new Insets(5));
		_profile = profile;

		_formContainer = new VBox();
		HBox.setHgrow(_formContainer, Priority.ALWAYS);

		_typeList = new ListGrid<MimeTypeRef>();
		_typeList.setCursorSize(Integer.MAX_VALUE);
		_typeList.setLoadingMessage(new Text("Loading ..."));
		_typeList.setEmptyMessage(new Text("No transcoders available"));
		_typeList.setData(null);
		_typeList.setPrefWidth(160);
		// Deselection leaves the current editor on screen; only a new selection swaps it.
		_typeList.setSelectionHandler(new SelectionHandler<MimeTypeRef>() {
			@Override
			public void selected(MimeTypeRef o) throws Throwable {
				loadProfileGUI(o);
			}

			@Override
			public void deselected(MimeTypeRef o) {

			}
		});
		_typeList.addColumnDefn(0, "From type", "From mime type",
				new WidgetFormatter<Object, MimeTypeRef>() {
					@Override
					public Node format(Object context, MimeTypeRef v) {
						return new Text(v.name());
					}
				}, 150);

		getChildren().addAll(_typeList, _formContainer);

		// With a null profile no resolution starts and the list gets no data.
		if (_profile != null) {
			_profile.resolveMimeTypes().then(
					new FutureGuiResult<List<MimeType>>() {
						@Override
						public void guiResult(List<MimeType> r)
								throws Throwable {
							init(r);
						}
					});
		}
	}

	/**
	 * The resolved list is not read; resolution only gates loading the profile's from types.
	 */
	private void init(List<MimeType> mts) throws Throwable {
		loadList(_profile.fromMimeTypes());
	}

	/**
	 * Each type becomes one entry whose column 0 holds the type, rendered by name through the
	 * "From type" formatter; _froms is set only after every entry is built.
	 */
	private void loadList(Collection<MimeTypeRef> mts) throws Throwable {
		List<ListGridEntry<MimeTypeRef>> lges = Transform
				.transformNE(          mts,
						new Transformer<MimeTypeRef, ListGridEntry<MimeTypeRef>>() {
							@Override
							public ListGridEntry<MimeTypeRef> transform(MimeTypeRef mt)
									throws Throwable {
								ListGridEntry<MimeTypeRef> e = new ListGridEntry<MimeTypeRef>(mt);
								e.set(0, mt);
								return e;
							}
						});
		_froms = mts;
		_typeList.setData(lges);
	}

	/**
	 * A type's first selection builds its editor from the profile's options and wires its changes
	 * into this panel's registry; later selections reuse it. The container is cleared first so
	 * exactly one editor is shown.
	 */
	private void loadProfileGUI(MimeTypeRef from) {
		TranscodeProfileConfigurationGUI g = _configs.get(from);
		if (g == null) {
			Map<MimeTypeRef, TranscodeProfile.Options> tos = _profile.options(from);
			g = new TranscodeProfileConfigurationGUI(from, tos);
			_configs.put(from, g);
			g.addListener(new StateChangeListener(){
				@Override
				public void notifyOfChangeInState() throws Throwable {
					TranscodeConfigurationGUI.this.notifyOfStateChange();
				}
			});
		}
		_currentForm = g;
		_formContainer.getChildren().clear();
		_formContainer.getChildren().add(g);
	}
	
	private void notifyOfStateChange() throws Throwable {
		_sl.changed();
	}

	/**
	 * Reports a change as soon as any type has been selected, whether or not anything was edited.
	 */
	public boolean changed() {
		if (_currentForm == null) {
			// never selected/initialised so no change
			return false;
		}
		return true;
	}

	/**
	 * Only the editor on screen is validated; other cached editors are not checked.
	 */
	public Validity valid() {
		if (_currentForm == null) {
			// never selected/initialised
			return IsValid.INSTANCE;
		}
		return _currentForm.valid();
	}

	public void addListener(StateChangeListener l) {
		_sl.add(l);
	}

	public void removeListener(StateChangeListener l) {
		_sl.remove(l);
	}

	/**
	 * True only when the list is loaded, this type's editor exists, its transcode box is ticked
	 * and it shows an option form.
	 */
	public boolean hasSomeValueFor(MimeTypeRef from) {
		if (CollectionUtil.isEmpty(_froms)) {
			// nothing setup for transcode
			return false;
		}
		TranscodeProfileConfigurationGUI g = _configs.get(from);
		if (g == null) {
			return false;
		}
		if (!g.required()) {
			return false;
		}
		return g.hasSomeValue();
	}

	/**
	 * Writes nothing for types never selected or left unticked; the editor's own save also skips
	 * when it holds no visible form.
	 */
	public void save(MimeTypeRef from, XmlWriter w) throws Throwable {
		if (CollectionUtil.isEmpty(_froms)) {
			return;
		}
		TranscodeProfileConfigurationGUI g = _configs.get(from);
		if (g == null) {
			return;
		}
		if (!g.required()) {
			return;
		}
		g.save(w);
	}
	
	public Collection<MimeTypeRef> fromMimeTypes(){
		return _froms;
	}

}
