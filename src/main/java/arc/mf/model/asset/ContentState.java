/*
 * Classifies where an asset's content lives and how quickly it can be fetched, each state carrying
 * a readable description. status maps the server's state text, compared case-insensitively, to a
 * constant. immediatelyDownloadable says whether content in that state can be fetched straight
 * away.
 */
package arc.mf.model.asset;

public enum ContentState {
    NONE("Asset has no content"),
    ONLINE("The content is local to the server and should be fast to retrieve"),
    OFFLINE("The content is not local to the server (remote or offline), and may take a while to retrieve"),
    ONLINE_AND_OFFLINE("The content is local to the server as well as having a copy in offline storage and should be fast to retrieve"),
    SCHEDULED("The content has been scheduled for retrieval, but is not yet online"),
    COPYING_ONLINE("Content is currently being migrated to online storage"),
    COPYING_OFFLINE("Content is online - copying to offline storage"),
    UNKNOWN("Out of the control/visibility of the server"),
    INVALID("The is an error accessing the content"),
    MISSING("The content is no longer available/visible"),
    REACHABLE("The external system containig the content can be reached"),
    UNREACHABLE("The external system containing the content cannot be reached"),
    REMOTE("Content is stored in another server and may take some time to retreive");
    
    private String _description;
    
    private ContentState(String description) {
        _description = description;
    }
    
    public String description() {
        return _description;
    }
    
    
    /**
     * Null input and any unrecognised text both map to UNKNOWN. The second argument is read only
     * for "migrating": for example, ("migrating", "ONLINE") gives COPYING_ONLINE, while
     * ("migrating", "offline") gives COPYING_OFFLINE. Nothing here maps to SCHEDULED's neighbours
     * by text other than the listed words.
     */
    public static ContentState status(String s, String to) {
        if (s == null) {
            return UNKNOWN;
        }
        if (s.equalsIgnoreCase("no content")) {
            return NONE;
        }
        if (s.equalsIgnoreCase("remote")) {
            return REMOTE;
        }
        if (s.equalsIgnoreCase("online")) {
            return ONLINE;
        }
        if (s.equalsIgnoreCase("offline")) {
            return OFFLINE;
        }
        if(s.equalsIgnoreCase("online+offline")) {
            return ONLINE_AND_OFFLINE;
        }
        if (s.equalsIgnoreCase("scheduled")) {
            return SCHEDULED;
        }
        if (s.equalsIgnoreCase("migrating")) {
            if(to.equalsIgnoreCase("online")){
                return COPYING_ONLINE;
            }
            return COPYING_OFFLINE;
        }
        if (s.equalsIgnoreCase("unknown")) {
            return UNKNOWN;
        }
        if (s.equalsIgnoreCase("missing")) {
            return MISSING;
        }
        if (s.equalsIgnoreCase("reachable")) {
            return REACHABLE;
        }
        if (s.equalsIgnoreCase("unreachable")) {
            return UNREACHABLE;
        }
        if(s.equalsIgnoreCase("invalid")) {
            return INVALID;
        }
        return UNKNOWN;
    }

    /**
     * Only ONLINE, ONLINE_AND_OFFLINE, COPYING_OFFLINE, REACHABLE and REMOTE reach the default
     * branch and return true. A newly added constant also falls to default, and so counts as
     * downloadable unless it is listed above.
     */
    public boolean immediatelyDownloadable() {
        switch (this) {
            case NONE:
            case OFFLINE:
            case SCHEDULED:
            case COPYING_ONLINE:
            case UNKNOWN:
            case MISSING:
            case UNREACHABLE:
            case INVALID:
                return false;
            default:
                return true;
        }
    }
}
