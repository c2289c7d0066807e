package arc.mf.model.authentication;

import arc.mf.object.ObjectMessage;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Finds a user name not yet taken in the domain, based on an email prefix.
 */
public class UserList extends ObjectMessage<String> {

    // emailPrefix indicates the user list we seek ..

    private DomainRef _dr;
    private String _emailPrefix = null;

    public UserList(DomainRef dr, String emailPrefix) {
        _emailPrefix = emailPrefix;
        _dr = dr;
    }

    @Override
    protected String idToString() {
        return _dr.name() + ":" + _emailPrefix;
    }

    @Override
    protected String instantiate(XmlDoc.Element xe) throws Throwable {

        // Existing user names with the email prefix ..
        Collection<String> unames = xe.values("user");

        // if we have no user accounts with those prefix the username is clear to be returned ..
        if ((unames == null) || unames.isEmpty()) {
            // With no existing users, the prefix itself is free.
            return _emailPrefix;
        } else {
            // look for the correct number to append ..
            String biggest = _emailPrefix;
            boolean exists = false;

            for (String uname : unames) {
                // The prefix is matched literally, followed by any number of digits. For
                // prefix "jo", "jo", "jo3" and "jo12" match, but "joe" does not.
                if (uname.matches(Pattern.quote(_emailPrefix) + "\\d*")) {
                    // if it's a match then use this as the biggest we've seen so far when we create the return user ..
                    if ((uname.length() > biggest.length()) || ((uname.length() == biggest.length()) && (StringUtil.compare(uname, biggest) > 0))) {
                        biggest = uname;

                    }
                    // At least one clash seen to ensure we bump up the number ..
                    exists = true;
                }
            }

            // Users were returned, but none matched the pattern, so the prefix is free.
            if (!exists) {
                return _emailPrefix;
            }
            // Now take the biggest collision number and add 1 to it ..
            String[] userNameParts = biggest.split(Pattern.quote(_emailPrefix));
            int suffix = 1;
            if (userNameParts.length > 0) {
                suffix = Integer.valueOf(userNameParts[1]) + 1;
            }
            return _emailPrefix + suffix;
        }

    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        // An authority is sent only when it has a name. The protocol attribute is added only when
        // non-empty.
        if ((_dr.authority() != null) && !StringUtil.isEmptyOrNull(_dr.authority().name())) {
            if (!StringUtil.isEmptyOrNull(_dr.authority().protocol())) {
                w.add("authority", new String[] { "protocol", _dr.authority().protocol() }, _dr.authority().name());
            } else {
                w.add("authority", _dr.authority().name());
            }
        }

        w.add("domain", _dr.name());
        w.add("prefix", _emailPrefix);

    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.USER_LIST.name();
    }

    @Override
    protected String objectTypeName() {

        return User.RESOURCE_TYPE;
    }

}
