/*
 * Keeps an ordered list of transcode operations and lets callers test for, or pick out, those
 * whose source matches a type while ignoring case. describeAsXml wraps each operation's XML in one
 * transcodes element. The list is null until addOperation or setOperations supplies one.
 */
package arc.mf.model.asset.export;

import arc.utils.Predicate;
import arc.utils.Transform;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

public class AssetTranscodes {

    public static final String TRANSCODES = "transcodes";
    private List<AssetTranscode> _operations;

    /**
     * Stops at the first operation whose source equals type ignoring case; every operation must
     * have a non-null source here, because source() is dereferenced directly.
     */
    public boolean hasOperations(final String type) {
        if (operations() != null) {
            for (AssetTranscode t : operations()) {
                if (t.source().equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasOperations() {
        if (operations() != null) {
            return true;
        }
        return false;
    }

    public List<AssetTranscode> operations() {
        return _operations;
    }

    /**
     * Returns null when no list exists; otherwise it returns what Transform.filter produces from
     * the same source match used by hasOperations(type).
     */
    public List<AssetTranscode> operations(final String type) {
        if (operations() == null) {
            return null;
        }
        List<AssetTranscode> ops = Transform.filter(operations(),
                new Predicate<AssetTranscode>() {
                    @Override
                    public boolean eval(AssetTranscode t) throws Throwable {
                        return t.source().equalsIgnoreCase(type);
                    }
                });
        return ops;
    }

    public void addOperation(AssetTranscode operation) {
        if (operation == null) {
            return;
        }
        if (_operations == null) {
            _operations = new ArrayList<AssetTranscode>();
        }
        _operations.add(operation);
    }

    public void setOperations(List<AssetTranscode> operations) {
        _operations = operations;
    }

    public void describeAsXml(XmlWriter w) throws Throwable {
        if (w == null) {
            return;
        }
        if (hasOperations()) {
            w.push(TRANSCODES);
            for (AssetTranscode o : operations()) {
                o.describeAsXml(w);
            }
            w.pop();
        }
    }

    /**
     * Gives 0 when there is no list, whereas operations() returns null in that case.
     */
    public int numOperations() {
        return _operations != null ? _operations.size() : 0;
    }

}
