/*
 * Holds the usage figures of a quota read from server XML: bytes or amount used, the allocation,
 * an item count, the overflow policy, a description, an owner and whether the figures are still
 * being built. Subclasses name the object the quota applies to and decide whether it is inherited.
 * An allocation of Long.MAX_VALUE means no limit, which avaliable reports as Long.MAX_VALUE.
 */
package arc.mf.model.quota;

import arc.mf.model.authentication.UserRef;
import arc.xml.XmlDoc;

public abstract class Quota {

    public static enum OverflowPolicy {
        FAIL_ON_OVER_QUOTA, ALLOW_ON_OVER_QUOTA
    }

    private long _used;
    private long _allocation;
    private long _n;
    private OverflowPolicy _overflowPolicy;
    private String _description;
    private boolean _inherited;
    private boolean _building;
    private UserRef _u;

    /**
     * Missing numeric values default to zero. Only an on-overflow value of exactly "fail" selects
     * FAIL_ON_OVER_QUOTA; any other value, or none, allows overflow. The count is marked as
     * building only when its complete attribute is false.
     */
    protected Quota(XmlDoc.Element xe, boolean inherited) throws Throwable {
        _used = xe.longValue("used", 0);
        _allocation = xe.longValue("allocation", 0);
        _n = xe.longValue("count", 0);
        _building = !xe.booleanValue("count/@complete", true);
        _description = xe.value("description");
        String op = xe.value("on-overflow");
        if (op != null && op.equals("fail")) {
            _overflowPolicy = OverflowPolicy.FAIL_ON_OVER_QUOTA;
        } else {
            _overflowPolicy = OverflowPolicy.ALLOW_ON_OVER_QUOTA;
        }
        _inherited = inherited;
        XmlDoc.Element owner = xe.element("owner");
        // The owner stays null when the element has no owner child.
        if (owner != null) {
            _u = new UserRef(owner);
        }
    }

    public long used() {
        return _used;
    }

    public long count() {
        return _n;
    }

    public boolean unlimited() {
        return _allocation == Long.MAX_VALUE;
    }

    public long allocation() {
        return _allocation;
    }

    public OverflowPolicy overflowPolicy() {
        return _overflowPolicy;
    }

    public abstract String quotaObject();

    public String description() {
        return _description;
    }

    public boolean isInherited() {
        return _inherited;
    }

    public boolean building() {
        return _building;
    }
    
    public UserRef owner() {
    	return _u;
    }

    /**
     * Allocation minus used, so 100 allocated with 30 used gives 70; with overflow allowed, used
     * can exceed the allocation and the result then goes negative.
     */
    public long avaliable() {
        if (unlimited()) {
            return Long.MAX_VALUE;
        }
        return _allocation - _used;
    }
}
