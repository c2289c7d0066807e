/*
 * Parses a path string into an XPath by recursive descent over one string and a shared cursor,
 * _pos. parse reads the steps in a loop, and each bracketed predicate goes down through or, and
 * and unary, which end in value and name. Every helper leaves the cursor just past what it
 * consumed. skipWs is called before most tokens, so whitespace may appear between tokens. Errors
 * are XPath.ExInvalid, carrying the whole string and the cursor position.
 */
package arc.xml.xpath.parser;

import arc.xml.xpath.XPath;
import arc.xml.xpath.XPathAnd;
import arc.xml.xpath.XPathAttribute;
import arc.xml.xpath.XPathAttributeExpr;
import arc.xml.xpath.XPathElement;
import arc.xml.xpath.XPathElementExpr;
import arc.xml.xpath.XPathExpr;
import arc.xml.xpath.XPathIndex;
import arc.xml.xpath.XPathNode;
import arc.xml.xpath.XPathNot;
import arc.xml.xpath.XPathOr;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiles an XPath with predicates, e.g. "a/b[@type='x' and not(c!=5)]/d[2]/@e".
 * <pre>
 *   path      = step ( '/' step )* [ '/' '@' name ]
 *   step      = name ( '[' or ']' )*          several predicates are anded
 *   or        = and ( 'or' and )*
 *   and       = unary ( 'and' unary )*
 *   unary     = 'not' '(' or ')' | '(' or ')' | integer | [ '@' ] name ( '=' | '!=' ) value
 *   value     = 'text' | "text" | token
 * </pre>
 * An integer predicate is the 0-based position of the element among all sub-elements of its
 * parent. Values are compared as strings.
 */
public class XPathCompiler {

    /**
     * Characters that end a name. Whitespace and these are the only non-name characters, so "a-b",
     * "x:y" or "3.5" each read as one name.
     */
    private static final String SPECIAL = "/[]=!()'\"@<>";

    private final String _s;
    /**
     * The cursor shared by all parsing methods. Backtracking is done by saving it and writing it
     * back, as unary does.
     */
    private int _pos;

    private XPathCompiler(String s) {
        _s = s;
        _pos = 0;
    }

    /**
     * @param xpath The path, without leading or trailing slashes.
     */
    public static XPath parse(String xpath) throws Throwable {
        XPathCompiler c = new XPathCompiler(xpath);
        List<XPathNode> nodes = new ArrayList<XPathNode>();
        // Each pass reads one step. Trace "a[2]/@e": it reads name a and predicate 2 as
        // XPathIndex(2), then consumes '/'. The next pass sees '@', adds attribute e, finds the
        // end and breaks.
        while (true) {
            c.skipWs();
            if (c.at('@')) {
                c._pos++;
                nodes.add(new XPathAttribute(c.name()));
                c.skipWs();
                if (!c.end()) {
                    // For example "@x/y" fails here, after reading the name x.
                    throw c.invalid("an attribute must be the last step");
                }
                break;
            }
            String name = c.name();
            XPathExpr e = null;
            c.skipWs();
            while (c.at('[')) {
                c._pos++;
                XPathExpr p = c.or();
                c.expect(']');
                // Several predicates chain pairwise: "b[p][q][r]" gives XPathAnd(XPathAnd(p, q),
                // r).
                e = e == null ? p : new XPathAnd(e, p);
                c.skipWs();
            }
            nodes.add(new XPathElement(name, e));
            // A step must be followed by the end or by '/'. So "a b" fails with "expected '/'",
            // and a trailing "a/" fails on the next pass with "expected a name".
            if (c.end()) {
                break;
            }
            c.expect('/');
        }
        return new XPath(nodes);
    }

    /**
     * The list is created only when a first "or" is seen, so a single operand comes back
     * unwrapped. "p or q or r" gives one XPathOr of three operands, not a nested one. and()
     * follows the same pattern.
     */
    private XPathExpr or() throws Throwable {
        XPathExpr a = and();
        List<XPathExpr> l = null;
        while (keyword("or")) {
            if (l == null) {
                l = new ArrayList<XPathExpr>();
                l.add(a);
            }
            l.add(and());
        }
        return l == null ? a : new XPathOr(l);
    }

    private XPathExpr and() throws Throwable {
        XPathExpr a = unary();
        List<XPathExpr> l = null;
        while (keyword("and")) {
            if (l == null) {
                l = new ArrayList<XPathExpr>();
                l.add(a);
            }
            l.add(unary());
        }
        return l == null ? a : new XPathAnd(l);
    }

    private XPathExpr unary() throws Throwable {
        skipWs();
        int p = _pos;
        // keyword consumes "not" and the whitespace after it, so "not (x=1)" is accepted. An
        // element named "note" fails the keyword test, and "not=1" fails the '(' test.
        if (keyword("not") && at('(')) {
            _pos++;
            XPathExpr e = or();
            expect(')');
            return new XPathNot(e);
        }
        // Undoes whatever "not" and whitespace keyword may have consumed when no '(' followed.
        _pos = p;
        if (at('(')) {
            _pos++;
            XPathExpr e = or();
            expect(')');
            return e;
        }
        boolean attr = at('@');
        if (attr) {
            _pos++;
        }
        String n = name();
        skipWs();
        // name() never returns an empty string, so allMatch needs at least one digit here. "[2]"
        // becomes XPathIndex(2), but "[2=x]" compares an element named "2". "@2" is never an
        // index.
        if (!attr && n.chars().allMatch(Character::isDigit) && (end() || !at('=') && !at('!'))) {
            return new XPathIndex(Integer.parseInt(n));
        }
        // '!=' is stored as 2 and '=' as 1. A lone '!' matches neither and reaches the error.
        int cmp;
        if (_s.startsWith("!=", _pos)) {
            cmp = 2;
            _pos += 2;
        } else if (at('=')) {
            cmp = 1;
            _pos++;
        } else {
            throw invalid("expected '=' or '!=' after '" + n + "'");
        }
        String v = value();
        return attr ? new XPathAttributeExpr(n, cmp, v) : new XPathElementExpr(n, cmp, v);
    }

    private String value() throws Throwable {
        skipWs();
        // A quoted value runs to the next occurrence of the same quote, with no escapes. "O'Brien"
        // therefore works only inside double quotes. An unquoted value is read as a name, so it
        // stops at whitespace or any SPECIAL character.
        if (at('\'') || at('"')) {
            char q = _s.charAt(_pos);
            int end = _s.indexOf(q, _pos + 1);
            if (end == -1) {
                throw invalid("unterminated string");
            }
            String v = _s.substring(_pos + 1, end);
            _pos = end + 1;
            return v;
        }
        return name();
    }

    private String name() throws Throwable {
        int start = _pos;
        while (!end() && isNameChar(_s.charAt(_pos))) {
            _pos++;
        }
        // Rejects empty names, for example in "a//b" or "[=x]".
        if (start == _pos) {
            throw invalid("expected a name");
        }
        return _s.substring(start, _pos);
    }

    /**
     * Consumes the keyword (and the whitespace around it) when it stands as a word here.
     */
    private boolean keyword(String k) {
        skipWs();
        int e = _pos + k.length();
        // Matches only a whole word: "order" does not match "or" because 'd' is a name character,
        // but "or(" does, because '(' is in SPECIAL.
        if (_s.startsWith(k, _pos) && (e == _s.length() || !isNameChar(_s.charAt(e)))) {
            _pos = e;
            skipWs();
            return true;
        }
        return false;
    }

    private static boolean isNameChar(char c) {
        return !Character.isWhitespace(c) && SPECIAL.indexOf(c) == -1;
    }

    private void expect(char c) throws Throwable {
        skipWs();
        if (!at(c)) {
            throw invalid("expected '" + c + "'");
        }
        _pos++;
    }

    private boolean at(char c) {
        return !end() && _s.charAt(_pos) == c;
    }

    private boolean end() {
        return _pos >= _s.length();
    }

    private void skipWs() {
        while (!end() && Character.isWhitespace(_s.charAt(_pos))) {
            _pos++;
        }
    }

    private XPath.ExInvalid invalid(String msg) {
        // The position is the 0-based index where the cursor stopped. For an error at the end it
        // equals the string's length.
        return new XPath.ExInvalid(_s, msg + " at position " + _pos);
    }
}
