/*
 * Keeps one shared MetadataDocumentRef per document type string in a static map and keeps that map
 * in step with server events. documents() creates the map lazily and, on that same first call,
 * registers a single event subscriber. document() looks up or creates the ref, and when a newly
 * created ref resolves to a document it adds an event filter for that document's path. Update
 * events reset the cached ref, and destroy events drop the entry together with its filter. All
 * state is static, so every caller shares the same map and filter list.
 */
package arc.mf.model.asset.document.cache;

import arc.mf.event.Filter;
import arc.mf.event.Subscriber;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventChannel;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.model.asset.document.events.MetadataDocumentEvent;
import arc.mf.model.asset.document.events.MetadataEvent;
import arc.mf.object.ObjectResolveHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataDocumentCache {

    /**
     * Keyed by the type string passed to document(); stays null until documents() first runs.
     */
    private static Map<String, MetadataDocumentRef> _docs = null;
    /**
     * Filter list given to the subscriber; stays null until a first document resolves to a
     * non-null value.
     */
    private static List<Filter> _filters = null;

    /**
     * The null check makes the setup run once, so only one subscriber is ever added; later calls
     * just return the existing map.
     */
    private static Map<String, MetadataDocumentRef> documents() {

	if (_docs != null) {
	    return _docs;
	}
	_docs = new HashMap<String, MetadataDocumentRef>();
	SystemEventChannel.add(new Subscriber() {
	    @Override
	    public List<Filter> systemEventFilters() {
		// Reads the field at each call, so it returns the list current at that moment, which is
		// null before any filter has been added.
		return MetadataDocumentCache._filters;
	    }

	    @Override
	    public void process(SystemEvent se) throws Throwable {
		// An event of any other class would throw ClassCastException here, so the filters must
		// only let metadata-document events through.
		MetadataDocumentEvent mne = (MetadataDocumentEvent) se;
		if (mne.isDocumentUpdateEvent()) {
		    // The event's object value is the document type, the same string used as the map key.
		    String docType = mne.object();
		    modified(docType);
		} else if (mne.isDocumentDestoryEvent()) {
		    String docType = mne.object();
		    destroyed(docType);
		}

	    }
	});
	return _docs;
    }

    /**
     * Passes orh the document for type. The first request for a type creates the ref and wraps orh
     * so that a filter is registered. Later requests resolve the cached ref directly.
     */
    public static void document(final String type,
	    final ObjectResolveHandler<MetadataDocument> orh) throws Throwable {

	Map<String, MetadataDocumentRef> docs = documents();
	MetadataDocumentRef md = docs.get(type);
	if (md == null) {
	    md = new MetadataDocumentRef(type);
	    // With must-exist turned off, a missing type is expected to reach the handler as null,
	    // which is why the wrapper tests for null before adding a filter.
	    md.setMustExist(false);
	    md.resolve(new ObjectResolveHandler<MetadataDocument>() {
		@Override
		public void resolved(MetadataDocument md) throws Throwable {
		    if (md != null) {
			// This wrapper is attached only when the ref is first created, so each cache entry
			// adds at most one filter; later resolves go straight to orh.
			addFilterFor(md.path());
		    }
		    orh.resolved(md);
		}

	    });
	    // Once stored, later requests for the same type reuse this ref instead of creating
	    // another.
	    docs.put(type, md);
	} else {
	    // Reuses the cached ref, including one that modified() has reset.
	    md.resolve(orh);
	}
    }

    public static MetadataDocumentSet documents(List<MetadataDocumentRef> types) {
	return new MetadataDocumentSet(types);
    }

    private static void addFilterFor(String type) {
	if (_filters == null) {
	    _filters = new ArrayList<Filter>();
	}
	_filters.add(new Filter(MetadataEvent.METADATA_DOCUMENT_EVENT_NAME,
		type));
    }

    private static void removeFilterFor(String type) {
	if (_filters == null) {
	    return;
	}
	_filters.remove(new Filter(MetadataEvent.METADATA_DOCUMENT_EVENT_NAME,
		type));
    }

    /**
     * Keeps both the entry and its filter; only the ref is reset.
     */
    private static void modified(String type) throws Throwable {
	MetadataDocumentRef md = _docs.get(type);
	if (md != null) {
	    md.reset();
	}
    }

    /**
     * Removes the filter only when an entry existed, so a destroy event for a type that was never
     * cached changes nothing.
     */
    private static void destroyed(String type) {

	if (_docs.remove(type) != null) {
	    removeFilterFor(type);
	}
    }
}
