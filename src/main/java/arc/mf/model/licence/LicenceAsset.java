/*
 * Models a licence asset whose details come from the arc.licence:licence metadata document: its
 * name, type, terms text per action, usage rules, start, end and disposal dates, plus an
 * acceptance flag. The constructor restores these from the asset XML; the query methods then
 * answer whether the licence has expired, which terms apply to an action and whether a requested
 * usage is permitted. Action values are parsed leniently, with anything unrecognised becoming ANY.
 */
package arc.mf.model.licence;

import arc.mf.model.asset.Asset;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.utils.ListUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenceAsset extends Asset {

    public static final String LICENCE_NAMESPACE = "arc.licence";

    public static final String QUALIFIED_LICENCE_DOC_NAME = LICENCE_NAMESPACE
            + ":licence";

    public static MetadataDocumentRef DOCUMENT = new MetadataDocumentRef(
            QUALIFIED_LICENCE_DOC_NAME);

    public final static String ANY_RECIPIENT = "any";

    public static enum Action {
        ANY, VIEW, DOWNLOAD, EXPORT, BROADCAST;

        /**
         * Case-insensitive; "any" and any unrecognised string both map to ANY, which the matching
         * in licenceTermsFor and permits treats as a wildcard.
         */
        public static Action action(String a) {
            if (a.equalsIgnoreCase("view")) {
                return VIEW;
            }
            if (a.equalsIgnoreCase("download")) {
                return DOWNLOAD;
            }
            if (a.equalsIgnoreCase("export")) {
                return EXPORT;
            }
            if (a.equalsIgnoreCase("broadcast")) {
                return BROADCAST;
            }
            return ANY;
        }

        public String serverValue() {
            return name().toLowerCase();
        }
    }

    /**
     * One permission rule: an action plus the recipients allowed to perform it. A recipient list
     * holding "any" admits every recipient.
     */
    public static class Usage {
        private Action _action;
        private List<String> _recipients;

        public Usage(Action action, List<String> recipients) {
            _action = action;
            _recipients = recipients;
        }

        public Usage(XmlDoc.Element ue) throws Throwable {
            // A missing action attribute defaults to "any", so the rule covers every action.
            _action = Action.action(ue.stringValue("@action", "any"));
            _recipients = ListUtil.list(ue.value());
        }

        public Action action() {
            return _action;
        }

        public List<String> recipients() {
            return _recipients;
        }
    }

    /**
     * A block of terms text tied to the action it applies to, with ANY meaning it applies to every
     * action.
     */
    public static class Terms {
        private String _terms;
        private Action _a;

        public Terms(String terms, Action a) {
            _terms = terms;
            _a = a;
        }

        public String terms() {
            return _terms;
        }

        public Action action() {
            return _a;
        }
    }

    private String _name;
    private String _type;
    private List<Terms> _terms;
    private List<Usage> _usage;
    private boolean _accepted;

    /*
     * Dates
     */
    private Date _startDate;
    private Date _endDate;
    private Date _disposalDate;

    /**
     * When the asset carries no licence metadata, every licence field stays null. Acceptance is
     * the inverse of the require-acceptance flag, which defaults to true, so a licence without
     * that flag starts unaccepted.
     */
    public LicenceAsset(XmlDoc.Element xe) throws Throwable {
        super(xe);

        XmlDoc.Element le = xe.element("meta/" + QUALIFIED_LICENCE_DOC_NAME);
        if (le != null) {
            restore(le);
        }

        _accepted = !xe.booleanValue("licence/require-acceptance", true);
    }

    /**
     * Two licence assets are equal when their ids match, whatever their versions or contents.
     */
    public boolean equals(Object o) {
        if (o instanceof LicenceAsset) {
            LicenceAsset a = (LicenceAsset) o;
            if (a.id() == id()) {
                return true;
            }
        }
        return false;
    }

    private void restore(XmlDoc.Element le) throws Throwable {
        _name = le.value("name");
        _type = le.value("type");
        _terms = le.elements("terms", new Transformer<XmlDoc.Element, Terms>() {
            @Override
            public Terms transform(XmlDoc.Element te) throws Throwable {
                // A terms element without an action attribute applies to all actions.
                return new Terms(te.value(), Action.action(te.stringValue(
                        "@action", "any")));
            }
        });
        _usage = le.elements("usage",
                new Transformer<XmlDoc.Element, Usage>() {
                    @Override
                    public Usage transform(XmlDoc.Element ue) throws Throwable {
                        return new Usage(ue);
                    }
                });

        /*
         * Dates
         */
        _startDate = le.dateValue("start-date");
        _endDate = le.dateValue("end-date");
        _disposalDate = le.dateValue("disposal-date");

    }

    public String licenceName() {
        return _name;
    }

    public String licenceType() {
        return _type;
    }

    public Date startDate() {
        return _startDate;
    }

    public Date endDate() {
        return _endDate;
    }

    /**
     * A licence with no end date never expires; otherwise it has expired once the end date lies
     * before the current time.
     */
    public boolean expired() {
        if (_endDate == null) {
            return false;
        }
        return _endDate.before(new Date());
    }

    public Date disposalDate() {
        return _disposalDate;
    }

    public List<Terms> licenceTerms() {
        return _terms;
    }

    /**
     * Collects the text of each terms entry whose action is a or ANY, in document order; returns
     * null only when no terms were restored, and an empty list when none match.
     */
    public List<String> licenceTermsFor(Action a) {
        if (_terms == null) {
            return null;
        }
        List<String> terms = new ArrayList<String>();
        for (Terms t : _terms) {
            if (!t.action().equals(a) && !t.action().equals(Action.ANY)) {
                continue;
            }
            terms.add(t.terms());
        }
        return terms;
    }

    /**
     * A single term is returned as is; several are joined by a blank line, so three terms t1, t2
     * and t3 give "t1\n\nt2\n\nt3", and no matching terms give "".
     */
    public String concatenateLicenceTermsFor(Action a) {
        List<String> terms = licenceTermsFor(a);
        if (terms == null) {
            return null;
        }
        if (terms.size() == 1) {
            return terms.get(0);
        }
        StringBuffer sb = new StringBuffer();
        final String eol = "\n\n";
        int nb = 0;
        for (String t : terms) {
            if (nb++ > 0) {
                sb.append(eol);
            }
            sb.append(t);
        }
        return sb.toString();
    }

    public List<Usage> licenceUsage() {
        return _usage;
    }

    public boolean accepted() {
        return _accepted;
    }

    public void setAccepted(boolean state) {
        _accepted = state;
    }

    /**
     * A licence without usage rules permits everything. Otherwise one rule must match: its action
     * equals the requested one or is ANY, and its recipients are null, include "any", or contain
     * every requested recipient. For example a rule of VIEW with [r1, r2] permits VIEW for [r1]
     * but refuses VIEW for [r3], DOWNLOAD for [r1], and VIEW with a null recipient list.
     */
    public boolean permits(Usage usage) {
        if (_usage == null) {
            return true;
        }
        for (Usage u : _usage) {
            if ((u.action().equals(usage.action()) || u.action().equals(Action.ANY))
                    && (u.recipients() == null
                            || u.recipients().contains(ANY_RECIPIENT)
                            || (usage.recipients() != null && u
                            .recipients().containsAll(usage.recipients())))) {
                return true;
            }
        }
        return false;
    }

}
