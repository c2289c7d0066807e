/*
 * Represents a storage quota attached to a namespace, and builds the list of quotas that apply to
 * one namespace from a server reply. That list holds the quotas inherited from other namespaces,
 * each carrying its own namespace path, followed by the namespace's own quota when the reply
 * reports a used value.
 */
package arc.mf.model.quota;

import arc.mf.model.asset.namespace.Namespace;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;

public class NamespaceQuota extends Quota {

    private String _ns;

    /**
     * The namespace's own quota: its path comes from ns and it is marked as not inherited.
     */
    public NamespaceQuota(Namespace ns, XmlDoc.Element xe) throws Throwable {
        super(xe, false);
        _ns = ns.path();
    }

    /**
     * An inherited quota reads the path of the namespace it comes from out of the element itself.
     */
    public NamespaceQuota(XmlDoc.Element xe) throws Throwable {
        super(xe, true);
        _ns = xe.value("namespace");
    }

    @Override
    public String quotaObject() {
        return _ns;
    }

    /**
     * Returns null when xe is null, or when there are neither inherited elements nor a main quota.
     * The main quota counts as present when used is given, even as zero; only a missing used
     * element, which falls back to -1, leaves it out. When present it is added after the inherited
     * quotas.
     */
    public static Collection<Quota> create(final Namespace ns, XmlDoc.Element xe)
            throws Throwable {
        if (xe == null) {
            return null;
        }
        Collection<Quota> qs = xe.elements("inherited",
                new Transformer<XmlDoc.Element, Quota>() {
                    @Override
                    public Quota transform(XmlDoc.Element xe) throws Throwable {
                        return new NamespaceQuota(xe);
                    }
                });
        boolean hasMainQuota = xe.longValue("used", -1) != -1;
        if (qs == null && hasMainQuota) {
            qs = new ArrayList<Quota>(1);
        }
        if (hasMainQuota) {
            qs.add(new NamespaceQuota(ns, xe));
        }
        return qs;
    }

}
