/*
 * Feeds a dynamic enumeration of roles from the server, optionally limited to one namespace and
 * one fixed prefix. exists checks a single value with the role-exists service, after qualifying it
 * by namespace. retrieve pages through the role-describe service and turns each returned role
 * element into an enumeration value. Both calls answer asynchronously through the supplied
 * handler.
 */
package arc.mf.model.authentication;

import arc.mf.client.ServerClient;
import arc.mf.dtype.DynamicEnumerationDataHandler;
import arc.mf.dtype.DynamicEnumerationDataSource;
import arc.mf.dtype.DynamicEnumerationExistsHandler;
import arc.mf.dtype.EnumerationType;
import arc.mf.model.authorization.AuthorizationServices;
import arc.mf.model.authorization.Role;
import arc.mf.model.service.ServiceCall;
import arc.mf.model.service.ServiceTransform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

public class RoleEnumerationDataSource implements DynamicEnumerationDataSource<Role> {

    /**
     * Both service calls are static, so every instance reuses them for each lookup.
     */
    private final static ServiceCall<Void> EXISTS = AuthorizationServices.ROLE_EXISTS.call();
    private final static ServiceCall<Void> DESCRIBE = AuthorizationServices.ROLE_DESCRIBE.call();
    private String _namespace;
    private String _prefix;
    private boolean _caseSensistive;

    public RoleEnumerationDataSource(String namespace, String prefix, boolean caseSensitive) {

        _namespace = namespace;
        _prefix = prefix;
        _caseSensistive = caseSensitive;

    }

    @Override
    public boolean supportPrefix() {
        // Caller prefixes are offered only when no fixed prefix was configured; retrieve still
        // sends both prefixes when both are present.
        return _prefix == null;
    }

    @Override
    public void exists(final String value, final DynamicEnumerationExistsHandler handler) throws Throwable {

        // A null value never reaches the server and is reported as not existing.
        if (value == null) {
            handler.exists(value, false);
            return;
        }

        XmlStringWriter w = new XmlStringWriter();

        String v = value;

        // With namespace "ns", the value "admin" becomes "ns:admin", while a value that already
        // starts with "ns" is sent unchanged. The handler receives the qualified name, not the
        // original value.
        if (_namespace != null && !value.startsWith(_namespace)) {
            v = _namespace + ":" + value;
        }

        // A final copy is needed so the callback below can report the qualified name.
        final String role = v;

        w.add("role", v);

        EXISTS.execute(w.document(), new ServiceTransform<Void>() {

            @Override
            public Void transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {

                boolean exists = se.booleanValue("exists");
                handler.exists(role, exists);

                return null;
            }
        });

    }

    @Override
    public void retrieve(String prefix, final long start, final long end, final DynamicEnumerationDataHandler<Role> handler) throws Throwable {

        XmlStringWriter w = new XmlStringWriter();
        if (_prefix != null) {
            w.add("prefix", _prefix);
        }
        if (prefix != null) {
            w.add("prefix", new String[] { "case-sensitive", _caseSensistive ? "true" : "false" }, prefix);
        }
        if (_namespace != null) {
            w.add("namespace", _namespace);
        }
        // The service index is one-based while start is zero-based, so start 0 and end 25 ask for
        // idx 1 and size 25.
        w.add("idx", start + 1);
        w.add("size", (end - start));

        DESCRIBE.execute(w.document(), new ServiceTransform<Void>() {

            @Override
            public Void transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {

                List<EnumerationType.Value<Role>> ds = se.elements("role", new Transformer<XmlDoc.Element, EnumerationType.Value<Role>>() {

                    @Override
                    public EnumerationType.Value<Role> transform(XmlDoc.Element de) {
                        String scope = null;
                        String name = null;
                        String description = null;
                        try {

                            // A failure reading one role is printed and leaves its fields null.
                            // That role still appears, with a null name or description, instead of
                            // failing the whole page.
                            scope = de.value("@repository");
                            name = de.value("name");
                            description = de.value("description");

                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        return new EnumerationType.Value<Role>(name,null, new Role(name, description, Role.Scope.scopeForDisplayName(scope)));
                    }
                });

                // The total from cursor/count tells the handler how many roles exist beyond this
                // page; start and end are passed back unchanged.
                long total = se.longValue("cursor/count");
                handler.process(start, end, total, ds);

                return null;
            }

        });

    }

}
