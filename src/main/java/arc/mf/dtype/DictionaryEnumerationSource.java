/*
 * Supplies enumeration values from a server-side dictionary by issuing service calls and passing
 * the results to caller-supplied handlers instead of returning them. retrieve() pages through
 * entries, optionally filtered by a prefix, exists() checks a single term, and variants() lists
 * the dictionary's language variants. The dictionary name and the prefix case sensitivity are
 * fixed at construction and sent with the calls that need them. When the reply is null, retrieve()
 * and exists() still call their handlers with an empty or negative result.
 */
package arc.mf.dtype;

import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class DictionaryEnumerationSource implements DynamicEnumerationDataSource, HasVariantSource {

    private String _dictionary;
    private boolean _isPrefixMatchingCaseSensitive;

    public DictionaryEnumerationSource(String dictionary, boolean isPrefixMatchingCaseSensitive) {
        _dictionary = dictionary;
        _isPrefixMatchingCaseSensitive = isPrefixMatchingCaseSensitive;
    }

    @Override
    public void retrieve(String prefix, final long start, final long end, final DynamicEnumerationDataHandler handler) throws Throwable {
		/*
		 * Convert to index and size
		 */
        long idx = start + 1;
        // start and end are zero-based and inclusive, while the service takes a one-based index
        // and a count: start 0 and end 9 become idx 1 and size 10.
        long size = end - start + 1;
        XmlStringWriter w = new XmlStringWriter();
        w.add("dictionary", _dictionary);
        w.add("idx", idx);
        w.add("size", size);
        w.add("count", true);
        // Case sensitivity is sent only when there is a prefix, since it governs only prefix
        // matching.
        if (prefix != null) {
            w.add("starting-with", prefix);
            w.add("case-sensitive", _isPrefixMatchingCaseSensitive);
        }
        ServiceCall sc = new ServiceCall("dictionary.entries.describe");
        sc.setArguments(w.document());
        sc.setResponseHandler(new ServiceResponseHandler() {
            @Override
            public void response(XmlDoc.Element xe) throws Throwable {
                // A null reply is reported as a total of zero with no values, and the requested
                // range is passed back unchanged.
                if (xe == null) {
                    handler.process(start, end, 0, null);
                } else {
                    long total = xe.longValue("total");
                    List<XmlDoc.Element> ees = xe.elements("entry");
                    if (ees == null) {
                        handler.process(start, end, total, null);
                    } else {
                        List<EnumerationType.Value> values = new Vector<>(ees.size());
                        for (XmlDoc.Element ee : ees) {
                            String term = ee.value("term");
                            String desc = null;
                            // A single definition is used as it is. Several are numbered and
                            // joined with HTML line breaks, so definitions a and b become '1.
                            // a<br/>2. b'.
                            Collection<String> ds = ee.values("definition");
                            if (ds != null) {
                                if (ds.size() == 1) {
                                    desc = ds.iterator().next();
                                } else {
                                    int i = 1;
                                    for (String d : ds) {
                                        if (desc == null) {
                                            desc = (i) + ". " + d;
                                        } else {
                                            desc += ("<br/>" + (i) + ". " + d);
                                        }
                                        i++;
                                    }
                                }
                            }
                            values.add(new EnumerationType.Value(term, desc));
                        }
                        handler.process(start, end, total, values);
                    }
                }
            }

            @Override public boolean failed(Throwable t) {
                return false;
            }
        });
        sc.execute();
    }

    @Override public boolean supportPrefix() {
        return true;
    }

    /**
     * Asks the server whether the term is in the dictionary and reports a null reply as not
     * present. The handler receives the original value together with the result.
     */
    @Override public void exists(String value, final DynamicEnumerationExistsHandler handler) throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        w.add("dictionary", _dictionary);
        w.add("term", value);
        ServiceCall sc = new ServiceCall("dictionary.contains");
        sc.setArguments(w.document());
        sc.setResponseHandler(new ServiceResponseHandler() {
            @Override
            public void response(XmlDoc.Element xe) throws Throwable {
                if (xe == null) {
                    handler.exists(value, false);
                } else {
                    handler.exists(value, xe.booleanValue("exists"));
                }
            }

            @Override
            public boolean failed(Throwable t) {
                return false;
            }
        });
        sc.execute();
    }

    /**
     * Each variant becomes a Value built from its lang, its description and its lang again, with
     * the lang also standing in for a missing description.
     */
    @Override public void variants(final DynamicEnumerationVariantsHandler handler) throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        w.add("name", _dictionary);
        ServiceCall sc = new ServiceCall("dictionary.describe");
        sc.setArguments(w.document());
        sc.setResponseHandler(new ServiceResponseHandler() {

            @Override
            public void response(XmlDoc.Element xe) throws Throwable {
                Collection<XmlDoc.Element> variants = xe == null ? null : xe.elements("dictionary/variant");
                handler.handle(Transform.transform(variants, new Transformer<XmlDoc.Element, EnumerationType.Value<String>>() {
                    @Override
                    public EnumerationType.Value<String> transform(XmlDoc.Element input) throws Throwable {
                        String desc = input.value("description");
                        String lang = input.value("lang");
                        if(desc == null) {
                            desc = lang;
                        }
                        return new EnumerationType.Value<>(lang, desc, lang );
                    }
                }));
            }

            @Override
            public boolean failed(Throwable t) {
                return false;
            }
        });
        sc.execute();
    }

    public boolean isPrefixMatchingCaseSensitive() {
        return _isPrefixMatchingCaseSensitive;
    }
}
