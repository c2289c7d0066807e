/*
 * Collects every document type in a list of namespaces. It first resolves all the namespace refs
 * together. It then resolves each namespace's document set and adds its documents to one shared
 * list. A counter of sets still pending makes sure the caller's handler runs only after the last
 * set has arrived.
 */
package arc.mf.model.asset.document;

import arc.mf.object.ObjectRef;
import arc.mf.object.ObjectResolveAllHandler;
import arc.mf.object.ObjectResolveHandler;

import java.util.ArrayList;
import java.util.List;

public class MetadataResolver
{

    private List<MetadataNamespaceRef> _mns;
    /**
     * Number of document sets still awaited; it is set to the namespace count, and each arriving
     * set lowers it by one.
     */
    private int _nb;
    /**
     * Documents are added in the order that the set callbacks run, which need not be the order of
     * the namespaces.
     */
    private List<MetadataDocumentRef> _mds;

    public MetadataResolver(List<MetadataNamespaceRef> mns)
    {

        _mns = mns;
        _nb = 0;
        _mds = new ArrayList<MetadataDocumentRef>();
    }

    public void execute(final ObjectResolveAllHandler<MetadataDocumentRef> rah)
            throws Throwable
    {

        // Each execute starts a new list, so a later execute leaves what an earlier caller
        // received untouched.
        _mds = new ArrayList<MetadataDocumentRef>();
        ObjectRef.resolveAll(_mns,
                new ObjectResolveAllHandler<MetadataNamespace>() {

                    @Override
                    public void resolved(List<MetadataNamespace> mns)
                            throws Throwable
                    {

                        _nb = mns.size();
                        // With no namespaces, no set callback would ever lower the counter, so the
                        // empty list is delivered here at once.
                        if (_nb == 0) {

                            rah.resolved(_mds);
                            return;
                        }
                        for (MetadataNamespace mn : mns) {

                            mn.documents().resolve(
                                    new ObjectResolveHandler<MetadataDocumentSet>() {

                                        @Override
                                        public void resolved(
                                                MetadataDocumentSet ds)
                                                        throws Throwable
                                        {

                                            _mds.addAll(ds.documents());
                                            _nb--;
                                            // Only the callback that brings the counter to zero
                                            // calls the handler. For three namespaces the counter
                                            // goes 3, 2, 1, 0, and the handler runs once with all
                                            // documents.
                                            if (_nb == 0) {

                                                rah.resolved(_mds);
                                            }
                                        }
                                    });
                        }

                    }
                });
    }

}
