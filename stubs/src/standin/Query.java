// Stand-in for the data-management server (the real server can't be had): where-clause evaluation.
package standin;

import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Parses a where clause into a predicate over assets. The language: conditions joined by
 * <code>and</code>, <code>or</code>, <code>not</code> and parentheses; a condition is a field
 * (<code>namespace</code>, <code>id</code>, <code>name</code>, <code>type</code>, ... or
 * <code>xpath(doc:el/...)</code>, relative to the asset's meta) followed by
 * <code>= != &lt; &lt;= &gt; &gt;=</code> and a value (quoted, a number or
 * <code>ignore-case('v')</code>), <code>starts with 'v'</code>, <code>ends with 'v'</code>, <code>has value</code>, or, for
 * the text fields <code>text mtext ntext atext dtext ctext</code>, <code>contains 'words'</code>
 * or <code>contains literal ('text')</code>. <code>namespace&gt;='P'</code> takes the namespace P
 * and those below it.
 */
final class Query {

    /** What a condition is evaluated against. */
    interface Subject {
        long id();

        String namespace();

        /** Values at a path relative to the asset description. */
        List<String> values(String path);

        /** The text of a text field: text, mtext, ntext, atext, dtext or ctext. */
        String text(String field);

        /** True if the path selects an element or attribute. */
        boolean exists(String path);
    }

    private final List<String> _t = new ArrayList<>();
    private int _i;

    private Query(String where) throws Store.Ex {
        tokenize(where);
    }

    static Predicate<Subject> parse(String where) throws Store.Ex {
        if (where == null || where.isBlank()) {
            return s -> true;
        }
        Query q = new Query(where);
        Predicate<Subject> p = q.or();
        if (q._i < q._t.size()) {
            throw q.error("unexpected '" + q._t.get(q._i) + "'");
        }
        return p;
    }

    // ---- tokens: quoted strings keep a leading ', xpath(...) is one token "xpath:PATH" ----------

    private void tokenize(String s) throws Store.Ex {
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder sb = new StringBuilder("'");
                int j = i + 1;
                for (; j < n && s.charAt(j) != c; j++) {
                    if (s.charAt(j) == '\\' && j + 1 < n) {
                        j++;
                    }
                    sb.append(s.charAt(j));
                }
                if (j >= n) {
                    throw new Store.Ex("server", "asset.query: unterminated string in: " + s);
                }
                _t.add(sb.toString());
                i = j + 1;
            } else if (s.startsWith("xpath(", i)) {
                int depth = 0, j = i + 5;
                char quote = 0;
                for (; j < n; j++) {
                    char d = s.charAt(j);
                    if (quote != 0) {
                        quote = d == quote ? 0 : quote;
                    } else if (d == '\'' || d == '"') {
                        quote = d;
                    } else if (d == '(') {
                        depth++;
                    } else if (d == ')' && --depth == 0) {
                        break;
                    }
                }
                _t.add("xpath:" + s.substring(i + 6, j).trim());
                i = j + 1;
            } else if ("()=,".indexOf(c) >= 0) {
                _t.add(String.valueOf(c));
                i++;
            } else if (c == '<' || c == '>' || c == '!') {
                int j = i + 1 < n && (s.charAt(i + 1) == '=' || s.charAt(i + 1) == '>') ? i + 2 : i + 1;
                _t.add(s.substring(i, j));
                i = j;
            } else {
                int j = i;
                while (j < n && !Character.isWhitespace(s.charAt(j)) && "()=<>!,'\"".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                _t.add(s.substring(i, j));
                i = j;
            }
        }
    }

    private String peek() {
        return _i < _t.size() ? _t.get(_i) : null;
    }

    private boolean accept(String w) {
        if (w.equalsIgnoreCase(peek() == null ? "" : peek())) {
            _i++;
            return true;
        }
        return false;
    }

    private String next() throws Store.Ex {
        if (_i >= _t.size()) {
            throw error("unexpected end");
        }
        return _t.get(_i++);
    }

    private void expect(String w) throws Store.Ex {
        if (!accept(w)) {
            throw error("expected '" + w + "'");
        }
    }

    private Store.Ex error(String m) {
        return new Store.Ex("server", "asset.query: cannot parse where clause: " + m + " in: " + String.join(" ", _t));
    }

    // ---- grammar ---------------------------------------------------------------------------------

    private Predicate<Subject> or() throws Store.Ex {
        Predicate<Subject> p = and();
        while (accept("or")) {
            p = p.or(and());
        }
        return p;
    }

    private Predicate<Subject> and() throws Store.Ex {
        Predicate<Subject> p = unary();
        while (accept("and")) {
            p = p.and(unary());
        }
        return p;
    }

    private Predicate<Subject> unary() throws Store.Ex {
        if (accept("not")) {
            return unary().negate();
        }
        if (accept("(")) {
            Predicate<Subject> p = or();
            expect(")");
            return p;
        }
        return condition();
    }

    private static final List<String> TEXTS = List.of("text", "mtext", "ntext", "atext", "dtext", "ctext");

    private Predicate<Subject> condition() throws Store.Ex {
        String f = next();
        if (f.startsWith("'")) {
            throw error("a field was expected before " + f);
        }
        String field = f.toLowerCase(Locale.ROOT);
        if (field.equals("content") && accept("store")) {
            // content store is archive N: the stand-in keeps no archive content stores.
            while (peek() != null && !peek().equals(")") && !peek().equalsIgnoreCase("and") && !peek().equalsIgnoreCase("or")) {
                next();
            }
            return s -> false;
        }
        if (field.equals("related") && accept("to")) {
            expect("(");
            or();
            expect(")");
            return s -> false;
        }
        if (accept("contains")) {
            boolean literal = accept("literal");
            boolean paren = accept("(");
            String v = value();
            if (paren) {
                expect(")");
            }
            String tf = TEXTS.contains(field) ? field : null;
            return s -> contains(tf == null ? String.join(" ", values(s, f)) : s.text(tf), v, literal);
        }
        if (accept("has")) {
            if (field.equals("asset") && accept("content")) {
                return s -> s.exists("content");
            }
            expect("value");
            return s -> f.startsWith("xpath:") ? s.exists("meta/" + f.substring(6)) : !values(s, f).isEmpty();
        }
        if (peek() != null && (peek().equalsIgnoreCase("starts") || peek().equalsIgnoreCase("ends"))) {
            boolean start = next().equalsIgnoreCase("starts");
            expect("with");
            boolean ic = peek() != null && peek().equalsIgnoreCase("ignore-case");
            String v = ic ? value().toLowerCase(Locale.ROOT) : value();
            return s -> values(s, f).stream().map(x -> ic ? x.toLowerCase(Locale.ROOT) : x)
                    .anyMatch(x -> start ? x.startsWith(v) : x.endsWith(v));
        }
        String op = next();
        if (op.equals("!") && accept("=")) {
            op = "!=";
        }
        if (!List.of("=", "!=", "<>", "<", "<=", ">", ">=").contains(op)) {
            throw error("unknown operator '" + op + "'");
        }
        boolean ic = peek() != null && peek().equalsIgnoreCase("ignore-case");
        String v = value();
        final String o = op;
        if (field.equals("namespace")) {
            String p = NamespaceServices.norm(v);
            if (o.equals(">=")) {
                return s -> Store.isOrIsBelow(s.namespace(), p);
            }
            return o.equals("=") ? s -> s.namespace().equals(p) : s -> !s.namespace().equals(p);
        }
        if (o.equals("!=") || o.equals("<>")) {
            return s -> values(s, f).stream().noneMatch(x -> compare(x, v, ic) == 0);
        }
        return s -> values(s, f).stream().anyMatch(x -> {
            int c = compare(x, v, ic);
            switch (o) {
            case "=":
                return c == 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            case ">":
                return c > 0;
            default:
                return c >= 0;
            }
        });
    }

    /** A value: 'quoted', a bare word or number, or function('quoted') such as ignore-case. */
    private String value() throws Store.Ex {
        String v = next();
        if (v.startsWith("'")) {
            return v.substring(1);
        }
        if (accept("(")) {
            String inner = value();
            expect(")");
            return inner;
        }
        return v;
    }

    private static List<String> values(Subject s, String field) {
        if (field.startsWith("xpath:")) {
            return s.values("meta/" + field.substring(6));
        }
        switch (field.toLowerCase(Locale.ROOT)) {
        case "id":
            return List.of(String.valueOf(s.id()));
        case "csize":
            return s.values("content/size");
        case "ctype":
            return s.values("content/type");
        default:
            List<String> r = s.values(field);
            return r.isEmpty() ? s.values("@" + field) : r;
        }
    }

    // ---- comparison and text matching -----------------------------------------------------------

    static int compare(String a, String b, boolean ignoreCase) {
        try {
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        } catch (NumberFormatException e) {
            // not numbers
        }
        Date da = date(a), db = date(b);
        if (da != null && db != null) {
            return da.compareTo(db);
        }
        return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
    }

    static Date date(String v) {
        for (String f : new String[] { "dd-MMM-yyyy HH:mm:ss", "dd-MMM-yyyy" }) {
            ParsePosition pp = new ParsePosition(0);
            SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.ENGLISH);
            sdf.setLenient(false);
            Date d = sdf.parse(v.trim(), pp);
            if (d != null && pp.getIndex() == v.trim().length()) {
                return d;
            }
        }
        return null;
    }

    /**
     * Literal: the text holds the phrase, ignoring case. Otherwise every word of the phrase is a
     * word of the text (ignoring case); a trailing '*' matches any word that starts so.
     */
    static boolean contains(String text, String phrase, boolean literal) {
        if (text == null) {
            return false;
        }
        if (literal) {
            return text.toLowerCase(Locale.ROOT).contains(phrase.toLowerCase(Locale.ROOT));
        }
        List<String> words = words(text);
        for (String w : words(phrase.replace("*", "\u0001"))) {
            boolean prefix = w.endsWith("\u0001");
            String k = w.replace("\u0001", "");
            if (words.stream().noneMatch(t -> prefix ? t.startsWith(k) : t.equals(k))) {
                return false;
            }
        }
        return true;
    }

    static List<String> words(String text) {
        List<String> r = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}\u0001]+")) {
            if (!w.isEmpty()) {
                r.add(w);
            }
        }
        return r;
    }

    static String utf8(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
