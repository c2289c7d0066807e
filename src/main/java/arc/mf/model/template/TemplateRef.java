/*
 * Refers to a template asset by id and resolves it through asset.get into a Template holding the
 * asset's XML content. templateForCriteria runs a one-result asset query for explorer templates
 * that match any of the given criteria, and a caller-supplied factory turns the reply into
 * whatever reference type the caller needs. LAYOUT_DOCTYPE is the metadata document type that
 * these queries and ScopedTemplate read.
 */
package arc.mf.model.template;

import arc.mf.client.ServerClient;
import arc.mf.client.future.Future;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.service.ServiceTransform;
import arc.mf.object.ObjectRef;
import arc.utils.CollectionUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Collection;
import java.util.List;

/**
 * Wrapper around a template-ref;
 * 
 */
public class TemplateRef extends ObjectRef<Template> {

    private long _id;

    public TemplateRef(long id) {

        _id = id;
    }

    /**
     * Takes the id from the id child of a query reply element.
     */
    public TemplateRef(XmlDoc.Element se) throws Throwable {

        _id = se.longValue("id");
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {

        w.add("id", _id);
        w.add("content-as-xml", true);
    }

    @Override
    protected String resolveServiceName() {

        return "asset.get";
    }

    @Override
    protected Template instantiate(XmlDoc.Element xe) throws Throwable {

        // Content is read from asset/content/xml, which content-as-xml requests.
        return new Template(_id, xe.element("asset/content/xml"));
    }

    @Override
    public String referentTypeName() {

        return "template";
    }

    @Override
    public String idToString() {

        return String.valueOf(_id);
    }

    public static final String LAYOUT_DOCTYPE = "arc.gui.client:application-template";
    public interface TemplateRefFactory<T> {
        T templateRef(XmlDoc.Element se) throws Throwable;
    }


    public static <T> Future<T> templateForCriteria(Collection<String> criteria, final TemplateRefFactory<T> f) throws Throwable {

        XmlStringWriter w = new XmlStringWriter();
        // For criteria a and b the clause becomes xpath(...app) = 'explorer' and
        // (xpath(...criteria) = 'a' or xpath(...criteria) = 'b'), so a template needs only one of
        // them; null or empty criteria leave only the explorer test.
        String where = "xpath(" + TemplateRef.LAYOUT_DOCTYPE + "/app) = 'explorer'";
        if (CollectionUtil.isNotEmpty(criteria)) {
            where += " and (";
            String or = "";
            for (String c : criteria) {
                where += or + "xpath(" + TemplateRef.LAYOUT_DOCTYPE + "/criteria) = '" + c + "'";
                or = " or ";
            }
            where += ")";

        }
        w.add("where", where);
        // Only one matching asset is requested, so when several match, the factory sees just one.
        w.add("size", 1);

        return AssetServices.ASSET_QUERY.call(w.document(), new ServiceTransform<T>() {

            @Override
            public T transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {
                // With no factory, the future completes with null.
                if (f == null) {
                    return null;
                }
                return f.templateRef(se);
            }
        });

    }


}
