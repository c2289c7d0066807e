/*
 * Layout block of type USER that reads from XML the roles a user must get, groups of roles to
 * choose from, a domain and whether the email is the login. Every role element, required or
 * grouped, is turned into a Role by the shared role helper. A RoleGroup either lists its roles or,
 * when its list is null, offers roles found by namespace and prefix through a
 * RoleEnumerationDataSource. describeRequiredRoles writes the required roles as add-role elements,
 * and serviceEngineType reports system/user.
 */
package arc.mf.model.asset.model;

import arc.mf.dtype.DataType;
import arc.mf.dtype.EnumerationType;
import arc.mf.model.authentication.DomainRef;
import arc.mf.model.authentication.RoleEnumerationDataSource;
import arc.mf.model.authorization.Role;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Collection;

public class UserBlock extends LayoutBlock {

    public static final String SERVICE_ENGINE_TYPE = "system/user";

    /**
     * One choosable set of roles, defined either by explicit role elements or by a namespace and
     * prefix.
     */
    public static class RoleGroup {
        private String _label;
        private String _description;
        private String _namespace;
        private String _prefix;
        private Collection<Role> _optionalRoles;

        public RoleGroup(XmlDoc.Element be) throws Throwable {
            _label = be.value("label");
            _description = be.value("description");
            _namespace = be.value("namespace");
            _prefix = be.value("prefix");
            _optionalRoles = be.elements("role", new Transformer<XmlDoc.Element, Role>() {
                @Override
                public Role transform(XmlDoc.Element x) throws Throwable {
                    return UserBlock.role(x);
                }
            });
        }

        public String label() {
            return _label;
        }

        public String description() {
            return _description;
        }

        /**
         * A group with no role list returns Integer.MAX_VALUE rather than 0, because its choices
         * come from a lookup and are not counted here.
         */
        public int size() {
            if (_optionalRoles != null) {
                return _optionalRoles.size();
            }
            return Integer.MAX_VALUE;
        }

        /**
         * A listed group yields a fixed enumeration of those roles; otherwise the choices come
         * from the data source built from namespace and prefix.
         */
        public DataType enumeration() {
            if (_optionalRoles != null) {
                return new EnumerationType<Role>(_optionalRoles);
            } else {
                return new EnumerationType<Role>(new RoleEnumerationDataSource(_namespace, _prefix, false));
            }
        }

        /**
         * Matching is by role name, not object identity: a role belongs if its name equals a
         * listed role's name, starts with the prefix, or starts with the namespace followed by a
         * colon. With namespace "proj", a role named "proj:admin" matches even when it is not
         * listed. Prefix and namespace are checked even when a list exists, so they widen an
         * explicit list. r must not be null.
         */
        public boolean contains(Role r) {
            if (_optionalRoles != null) {
                for (Role s : _optionalRoles) {
                    if (s.name().equals(r.name())) {
                        return true;
                    }
                }
            }
            if (_prefix != null && r.name().startsWith(_prefix)) {
                return true;
            }
            if (_namespace != null && r.name().startsWith(_namespace+":")) {
                return true;
            }
            return false;
        }

    }

    private Collection<Role> _requiredRoles;
    private DomainRef _domain;
    private Collection<RoleGroup> _groups;
    private boolean _emailIsLogin;

    public UserBlock(String label, String instructions, String tabId, String rowId, Integer width, Integer order) {
        super(label, instructions, tabId, rowId, width, order);
    }

    public UserBlock(XmlDoc.Element be) throws Throwable {
        super(be);
        _requiredRoles = be.elements("required-role", new Transformer<XmlDoc.Element, Role>() {
            @Override
            public Role transform(XmlDoc.Element x) throws Throwable {
                return UserBlock.role(x);
            }
        });
        _groups = be.elements("role-group", new Transformer<XmlDoc.Element, RoleGroup>() {
            @Override
            public RoleGroup transform(XmlDoc.Element xe) throws Throwable {
                return new RoleGroup(xe);
            }
        });
        // A DomainRef is always created, whatever the domain element holds.
        _domain = new DomainRef(be.value("domain"));
        _emailIsLogin = be.booleanValue("email-is-login", false);
    }

    /**
     * Shared by required roles and group roles so that both read name, description and scope the
     * same way. The scope is given by its display name and converted through
     * Role.Scope.scopeForDisplayName.
     */
    private static Role role(XmlDoc.Element x) throws Throwable {
        return new Role(x.value("name"), x.value("description"), Role.Scope.scopeForDisplayName(x.value("scope")));
    }

    @Override
    public LayoutBlock.Type type() {
        return LayoutBlock.Type.USER;
    }

    public Collection<Role> requiredRoles() {
        return _requiredRoles;
    }

    public DomainRef domain() {
        return _domain;
    }

    public boolean emailIsLogin() {
        return _emailIsLogin;
    }

    /**
     * Writes nothing when no required roles were read. Otherwise it writes one add-role element
     * per role, carrying only its name, so two required roles yield two add-role entries.
     */
    public void describeRequiredRoles(XmlWriter w) throws Throwable {
        if (_requiredRoles == null) {
            return;
        }
        for (Role r : _requiredRoles) {
            w.add("add-role", r.name());
        }
    }

    public Collection<RoleGroup> groups() {
        return _groups;
    }

    @Override
    public String serviceEngineType() {
        return SERVICE_ENGINE_TYPE;
    }
}
