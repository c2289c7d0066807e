/*
 * Reads an asset tag from its XML element, taking its id, name, description, creator and optional
 * creation time, and holds them as read-only fields.
 */
package arc.mf.model.asset;

import arc.mf.model.authentication.UserRef;
import arc.xml.XmlDoc;

import java.util.Date;

public class AssetTag {

    private int _id;
    private String _name;
    private String _description;
    private UserRef _creator;
    private Date _ctime;

    public AssetTag(XmlDoc.Element te) throws Throwable {

        // The id attribute is read without a default, unlike ctime.
        _id = te.intValue("@id");
        _name = te.value("name");
        _description = te.value("description");
        _creator = UserRef.create(te.element("creator"));
        // A missing ctime/@time reads as -1, which leaves createTime null. A present value is
        // taken as epoch milliseconds for Date.
        long ctime = te.longValue("ctime/@time", -1L);
        if (ctime == -1) {
            _ctime = null;
        } else {
            _ctime = new Date(ctime);
        }
    }

    public int id() {

        return _id;
    }

    public String name() {

        return _name;
    }

    public String description() {

        return _description;
    }

    public UserRef createdBy() {

        return _creator;
    }

    public Date createTime() {

        return _ctime;
    }
}
