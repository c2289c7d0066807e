/*
 * Supplies text suggestions for an asset search through one reusable suggestion set reference
 * built from a fixed asset filter. Each load cancels any outstanding request and copies the search
 * prefix and limits onto that reference. It then resolves the requested range and passes the
 * results on with the total member count, replacing what the handler held before.
 */
package arc.mf.widgets.asset.data;

import arc.gui.jfx.data.DataLoadAction;
import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.query.TextSearchFilter;
import arc.gui.jfx.query.TextSuggestionDataSource;
import arc.gui.text.TextSuggestion;
import arc.mf.model.asset.filter.AssetSetFilter;
import arc.mf.model.asset.text.AssetTextSuggestSetRef;
import arc.mf.object.CollectionResolveHandler;

import java.util.List;

public class AssetTextSuggestDataSource extends TextSuggestionDataSource {

	private AssetTextSuggestSetRef _ts;

	public AssetTextSuggestDataSource(AssetSetFilter filter) {
		_ts = new AssetTextSuggestSetRef(filter);
		// Member counting is switched on so that totalNumberOfMembers() has a value to report to
		// the load handler.
		_ts.setCountMembers(true);
	}

	@Override
	public void cancel()  {
		_ts.cancel();
	}

	@Override
	public boolean isRemote() {
		return true;
	}

	@Override
	public void load(final TextSearchFilter f, final long start, final long end,
			final DataLoadHandler<TextSuggestion> lh) throws Throwable {
		// The shared reference is cancelled before its text and limits change; with a null filter
		// only the text is cleared, and the previous limits stay in place.
		cancel();
		if (f == null) {
			_ts.setText(null);
		} else {
			_ts.setText(f.prefix());
			_ts.setMaxCount(f.maxCount());
			_ts.setMaxCountEach(f.maxCountEach());
		}
		_ts.resolve(start, end, new CollectionResolveHandler<TextSuggestion>() {
			
			@Override
			public void resolved(List<TextSuggestion> tss) throws Throwable {
				lh.loaded(start, end, _ts.totalNumberOfMembers(), tss, DataLoadAction.REPLACE);
			}
		});
	}

	@Override
	public boolean supportCursor() {
		return true;
	}

}
