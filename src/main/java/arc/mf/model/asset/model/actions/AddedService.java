/*
 * Action that calls a named service. It is built from XML holding the name, label, description,
 * output flag, scope and the argument names for the entity and row ids. The ServiceRef is created
 * once in the constructor from the name, label and description. forList and forEntry translate the
 * scope, with BOTH satisfying each. argNames collects the id argument names.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.model.service.ServiceRef;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddedService implements ActionInLayout {

    private String _name;
    public ServiceRef _service;
    private boolean _hasOutput;
    /**
     * LIST is kept when the scope element is absent or holds any word other than list, entry or
     * both.
     */
    private ActionInLayout.Scope _scope = Scope.LIST;
    private String _label;
    private String _description;
    private String _entityIdArg;
    private String _rowIdArg;

    public AddedService(XmlDoc.Element xe) throws Throwable {
        _name = xe.value("name");
        _hasOutput = xe.booleanValue("has-output", false);
        _label = xe.value("label");
        _description = xe.value("description");
        _service = new ServiceRef(_name, _label, _description, null);
        String scope = xe.value("scope");
        // Matching ignores case, so "Entry" and "ENTRY" both select ENTRY.
        if ("list".equalsIgnoreCase(scope)) {
            _scope = Scope.LIST;
        }
        if ("entry".equalsIgnoreCase(scope)) {
            _scope = Scope.ENTRY;
        }
        if ("both".equalsIgnoreCase(scope)) {
            _scope = Scope.BOTH;
        }
        _rowIdArg = xe.value("row-id-arg");
        _entityIdArg = xe.value("entity-id-arg");
        // Without an entity-id-arg element, the entity id argument is named id.
        if (_entityIdArg == null) {
            _entityIdArg = "id";
        }
    }

    public String name() {
        return _name;
    }

    @Override
    public String label() {
        return _label;
    }

    @Override
    public String instructions() {
        return _description;
    }

    public boolean hasOutput() {
        return _hasOutput;
    }

    public boolean forList() {
        return _scope == ActionInLayout.Scope.LIST || _scope == ActionInLayout.Scope.BOTH;
    }

    public boolean forEntry() {
        return _scope == ActionInLayout.Scope.ENTRY || _scope == ActionInLayout.Scope.BOTH;
    }

    /**
     * Puts the entity id argument name first, then the row id argument name, which may be null.
     * The list returned by each ListUtil.addTo call replaces the previous one.
     */
    public Collection<String> argNames() {
        List<String> as = new ArrayList<String>(2);
        as = ListUtil.addTo(as, _entityIdArg);
        as = ListUtil.addTo(as, _rowIdArg);
        return as;
    }

    public String entityIdArg() {
        return _entityIdArg;
    }

    public String rowIdArg() {
        return _rowIdArg;
    }

    @Override
    public Scope scope() {
        return _scope;
    }

    @Override
    public ServiceRef service() {
        return _service;
    }
}
