/*
 * Builds asset query strings by joining clause text with "and" or "or". The two-string helpers
 * join two fragments; the appendToQuery family grows a where string or buffer one clause at a
 * time; the id and namespace helpers build selections on top of it. For an empty result,
 * appendToQuery and forIds return null, while forNamespaces returns an empty string.
 */
package arc.mf.model.asset.query;

import arc.mf.model.asset.AssetQueryWhereClause;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.utils.StringUtil;

import java.util.Collection;
import java.util.List;

/**
 * @note A utility object for building asset query strings.
 */
public class AssetQueryClause {

    /**
     * Each constant holds the text placed between existing query text and a new clause. OR's text
     * closes and reopens brackets because appendToQuery wraps the whole query for OR.
     */
    public enum Operand {
        AND(" and "), OR(") or (");

        private String join;

        private Operand(String glue) {

            join = glue;
        }
    }

    /**
     * If only one side is present it is returned alone, or null when empty. For example, and(null,
     * "x>1") gives "x>1" and and("a", "b") gives "a and b".
     */
    public static String and(String a, String b) {

        if ((a == null) || (a.length() == 0)) {
            return StringUtil.nullIfEmpty(b);
        }
        if (b == null) {
            return StringUtil.nullIfEmpty(a);
        }
        return a + " and " + b;
    }

    public static String or(String a, String b) {

        if ((a == null) || (a.length() == 0)) {
            return StringUtil.nullIfEmpty(b);
        }
        if (b == null) {
            return StringUtil.nullIfEmpty(a);
        }
        return a + " or " + b;
    }

    /**
     * Unlike and, each operand is bracketed, so any "or" inside a side keeps its grouping. For
     * example, andComplex("a or b", "c") gives "(a or b) and (c)".
     */
    public static String andComplex(String a, String b) {

        if ((a == null) || (a.length() == 0)) {
            return StringUtil.nullIfEmpty(b);
        }
        if (b == null) {
            return StringUtil.nullIfEmpty(a);
        }
        return "(" + a + ") and (" + b + ")";
    }

    public static String orComplex(String a, String b) {

        if ((a == null) || (a.length() == 0)) {
            return StringUtil.nullIfEmpty(b);
        }
        if (b == null) {
            return StringUtil.nullIfEmpty(a);
        }
        return "(" + a + ") or (" + b + ")";
    }

    public static String appendToQueryAnd(String where, String clause) {

        return appendToQuery(where, Operand.AND, clause);
    }

    public static String appendToQuery(String where, Operand o, String clause) {

        StringBuffer b = (where == null) ? new StringBuffer() : new StringBuffer(where);
        appendToQuery(b, o, clause);
        // An empty buffer becomes null, so appending only empty clauses to a null where returns
        // null.
        return (b.length() > 0) ? b.toString() : null;
    }

    public static void appendToQuery(StringBuffer b, Operand o, String clause) {

        if ((clause == null) || (clause.length() == 0)) {
            return;
        }
        if (b.length() == 0) { // Nothing there - append directly
            b.append(clause);
            return;
        }
        if (o == Operand.AND) {
            b.append(o.join).append(clause);
        } else {
            String where = b.toString();
            b.setLength(0);
            b.append("(").append(where).append(o.join).append(clause).append(")");
        }
    }

    public static String appendToQueryAnd(String where, AssetQueryWhereClause[] clauses) {

        for (AssetQueryWhereClause clause : clauses) {
            where = AssetQueryClause.appendToQuery(where, Operand.AND, clause.where());
        }
        return where;
    }

    public static String appendToQueryAnd(String where, Collection<String> clauses) {

        for (String clause : clauses) {
            where = AssetQueryClause.appendToQuery(where, Operand.AND, clause);
        }
        return where;
    }

    public static String appendToQueryOr(String where, String clause) {

        return appendToQuery(where, Operand.OR, clause);
    }

    public static String appendToQueryOr(String where, Collection<String> clauses) {

        for (String clause : clauses) {
            where = AssetQueryClause.appendToQuery(where, Operand.OR, clause);
        }
        return where;
    }

    public static String forIds(List<? extends AssetRef> refs) {

        return forIds(refs, Operand.OR);
    }

    public static String forIds(List<? extends AssetRef> refs, Operand o) {

        if (refs == null) {
            return null;
        }

        StringBuffer b = new StringBuffer();
        // Each reference adds an id term, so refs 1 and 2 with OR give "(id=1) or (id=2)". A null
        // or empty list gives null.
        for (AssetRef ref : refs) {
            AssetQueryClause.appendToQuery(b, o, "id=" + ref.id());
        }
        return (b.length() > 0) ? b.toString() : null;
    }

    public static String forNamespaces(List<NamespaceRef> refs) {

        return forNamespaces(refs, Operand.OR);
    }

    public static String forNamespaces(List<NamespaceRef> refs, Operand o) {

        StringBuffer b = new StringBuffer();
        for (NamespaceRef n : refs) {
            // Each namespace path is quoted after its single quotes are escaped with a backslash.
            AssetQueryClause.appendToQuery(b, o, "namespace>='" + StringUtil.escapeQuotes(n.path(), "\\", '\'') + "'");
        }
        return b.toString();
    }
}
