/*
 * Finds and loads the application configuration template. config() queries for one explorer
 * template tagged with the application-configuration criterion and wraps its id in a reference.
 * Resolving that reference fetches the asset through asset.get and builds an
 * ApplicationConfiguration from its XML content.
 */
package arc.mf.model.template;

import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.object.ObjectRef;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class ApplicationConfigurationRef extends ObjectRef<ApplicationConfiguration> {
    private long _id;

    public ApplicationConfigurationRef(long id) {

        _id = id;
    }

    public static Future<ApplicationConfigurationRef> config() throws Throwable {

        return TemplateRef.templateForCriteria(ListUtil.list("application-configuration"), new TemplateRef.TemplateRefFactory<ApplicationConfigurationRef>() {

            @Override
            public ApplicationConfigurationRef templateRef(XmlDoc.Element se) throws Throwable {

                // The factory receives the whole query reply; a reply without an id element gives
                // a null reference.
                Long id = se.longValue("id", null);
                if (id == null) {
                    return null;
                }
                return new ApplicationConfigurationRef(id);
            }
        }).then(new DerivativeFuture<ApplicationConfigurationRef, ApplicationConfigurationRef>() {

            @Override
            protected void doFutureWork() throws Throwable {

                // Passes the reference through unchanged, so the returned future completes with
                // the factory's result.
                setResult(past().result());
            }
        });
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {

        w.add("id", _id);
        // content-as-xml makes the reply carry the content under asset/content/xml, which
        // instantiate reads and passes on, possibly as null.
        w.add("content-as-xml", true);
    }

    @Override
    protected String resolveServiceName() {

        return "asset.get";
    }

    @Override
    protected ApplicationConfiguration instantiate(XmlDoc.Element xe) throws Throwable {

        return new ApplicationConfiguration(_id, xe.element("asset/content/xml"));
    }

    @Override
    public String referentTypeName() {

        return "template";
    }

    @Override
    public String idToString() {

        return String.valueOf(_id);
    }
}
