/*
 * An activity a model offers, with a name, a description and an optional role list that limits who
 * may perform it; allowedFor checks a role against that list.
 */
package arc.mf.model.asset.model;

import arc.utils.ListUtil;
import arc.utils.StringUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

public class ModelActivity {

    private String _name;
    private String _description;
    private List<String> _roles;

    public ModelActivity(String name) {

        this(name, null, null);
    }

    public ModelActivity(String name, String description, List<String> roles) {

        _name = name;
        _description = description;

        if (!ListUtil.isEmpty(roles)) {
            setRoles(roles);
        }

    }

    public ModelActivity(XmlDoc.Element element) throws Throwable {

        this(element.value("name"), element.value("description"), null);
        // Roles come only from role children, overwriting the null passed above.
        _roles = element.elements("role", new Transformer<XmlDoc.Element, String>() {

            @Override
            public String transform(XmlDoc.Element roleElement) throws Throwable {

                return roleElement.value();
            }
        });
    }

    public String name() {

        return _name;
    }

    public void setName(String name) {

        _name = name;
    }

    public String description() {

        return _description;
    }

    public void setDescription(String description) {

        _description = description;
    }

    public List<String> roles() {

        return _roles;
    }

    private void setRoles(List<String> roles) {

        _roles = roles;
    }

    /**
     * The duplicate check is case-sensitive, while allowedFor matches ignoring case.
     */
    public void addRole(String role) {

        if (_roles == null) {
            _roles = new ArrayList<String>();
        }
        if (!_roles.contains(role)) {
            _roles.add(role);
        }
    }

    /**
     * With no roles, anyone is allowed, even a null role. With roles set, an empty or null role is
     * refused, and otherwise any case-insensitive match allows it. Roles of Editor allow editor
     * but not viewer.
     */
    public boolean allowedFor(String role) {

        if (ListUtil.isEmpty(_roles)) {
            return true;
        }
        if (StringUtil.isEmptyOrNull(role)) {
            return false;
        }
        for (String allowed : _roles) {
            if (allowed.equalsIgnoreCase(role)) {
                return true;
            }
        }

        return false;
    }

    public long icon() {
        return -1;
    }

}
