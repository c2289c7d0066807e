package arc.xml.xpath;

import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.xpath.parser.XPathCompiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The XPath class represents a simplified, limited XPath.
 *  It can be defined by a string and applied to an XML document.
 * <p>
 * In general an XPath is made up of one or more XPathNodes.
 * Most XPathNodes contain a single name value and represent an element.
 * An XPathNode can also represent an attribute.
 * <p>
 * The string representation of an XPath is a sequence of one or more names,
 *  each name separated by a '/'. The names can optionally contain expressions.
 *  e.g.
 * <pre>{@code
 *    ../anotherelement
 *    firstelement/secondelement/thirdelement
 *    element[fff=5 and fff=eee]
 *    correct/[asdf='sdff']
 *    ../dasfasf/[@ddd=888]
 *    asdf/
 *    /asdf423/dddd
 *  }</pre>
 * Note that although these XPaths are very similar to standard XPaths,
 *  they are <strong>not</strong> standard XPaths.
 *  The structure and syntax of a valid XPath is
 *  <pre>
 *    xpath = relativexpath | absolutexpath
 *    relativexpath = element-name
 *    absolutexpath = / element-name | / attribute-name | relativexpath
 *    element-name = name [ xpath-expression ]
 *    attribute-name = [ a-z A-Z0-9 :]+
 *  </pre>
 *  Some examples include
 *  <pre>
 *     relative element-name = example
 *     relative element name with qualifying predicate = example[ @aaa=567 ]
 *     relative element name with multiple qualifying predicate = example [ @aaa=567 and @dsf=886 ]
 *     relative path = example/somethingelse
 *     absolute element-name = /example/somethingelse
 *     absolute attribute-name = /example/somethingelse/@aaa
 *  </pre>
 *  Neither of these classes are thread safe.
 */
public class XPath {

    /**
     * Matches any element or attribute name. For elements, a predicate on a wildcard step is still
     * applied.
     */
    public static final String WILDCARD = "*";

    /**
     * Exception thrown if a user attempts to use an invalid
     *  xpath.
     */
    public static class ExInvalid extends Throwable {
        /**
         * ExInvalid extends Throwable, not Exception, so a catch (Exception) block will not catch
         * it.
         */
        public ExInvalid(String xpath, String msg) {
            super("The xpath '" + xpath + "' is invalid: " + msg);
        }
    }

    /**
     * Null means an empty path, and the public queries then return null instead of throwing. The
     * list is stored as given, not copied.
     */
    private List<XPathNode> _nodes;

    /**
     * Constructor that creates an empty xpath.
     */
    public XPath() {
        _nodes = null;
    }

    /**
     * Constructor that creates an xpath with the nodes provided in the argument.
     *
     * @param nodes The nodes
     */
    public XPath(List<XPathNode> nodes) {
        // The list is kept by reference, so add() appends to the caller's list and the caller's
        // changes show up here.
        _nodes = nodes;
    }

    /**
     * Create a new xpath object from the give XPath string.
     *
     * @param xpath The XPath string
     * @return The new XPath object
     * @throws Throwable Throws if the xpath is invalid
     */
    public static XPath compile(String xpath) throws Throwable {
        // The XPaths are limited in the format they can take
        //  e.g.   /start/end/@attr
        //  So it should be a pretty easy parse if an expression is not included
        xpath = removeSlashes(xpath);  // Remove preceeding and trailing slashes
        if (xpath == null) {
            return new XPath();
        }
        // Paths without a predicate are split on '/' directly. Each segment becomes an element, or
        // an attribute when it starts with '@', and ".." stays an element named "..". Any '['
        // sends the whole path to XPathCompiler instead.
        if (xpath.indexOf('[') == -1) {
            // nb is the separator count, so there are nb+1 components. For example, "a/b/@c" gives
            // nb=2 and three nodes.
            int nb = StringUtil.count(xpath, '/');
            List<XPathNode> nodes = new ArrayList<XPathNode>(nb);
            int idx1 = 0;
            int idx2 = xpath.indexOf('/', idx1);
            while (idx2 != -1) {
                String p = xpath.substring(idx1, idx2);
                if (p.startsWith("@")) {
                    // Must be the last component
                    String aname = p.substring(1);
                    nodes.add(new XPathAttribute(aname));
                    if (nodes.size() <= nb) {
                        throw new ExInvalid(p, "trailing separaators after attribute");
                    }
                    // At this point this must be the end
                    return new XPath(nodes);
                }
                // Its a single element name
                XPathElement xenode = new XPathElement(p);
                nodes.add(xenode);

                // The next component starts after the slash. The check ends the loop if that slash
                // was the final character.
                idx1 = idx2 + 1;
                if (idx1 >= xpath.length()) {
                    break;
                }
                idx2 = xpath.indexOf('/', idx1);
            }
            // Check if we are at the end
            if (idx1 < xpath.length()) {
                // This is the text after the last slash, or the whole path when it had no slash.
                String p = xpath.substring(idx1);
                if (p.startsWith("@")) {
                    // Must be the last component
                    String aname = p.substring(1);
                    nodes.add(new XPathAttribute(aname));
                } else {

                    // Its a single element name
                    XPathElement xenode = new XPathElement(p);
                    nodes.add(xenode);
                }
            }

            // We are done
            return new XPath(nodes);
        }

        // Looks like we a rather complex xpath so lets use
        //  the compiler
        return XPathCompiler.parse(xpath);
    }

    /**
     * Remove slashes from the beginning and end of
     *  an XPath.
     * This is needed to ensure that a split on '/'
     *  does not generate any empty strings.
     *
     * @param path The path from which to remove the leading and trailing slash.
     * @return converted path or null if nothing left
     */
    public static String removeSlashes(String path) {
        // A path made only of slashes gives null, and an empty string is returned unchanged. For
        // example, "/a/b/" becomes "a/b".
        while (path.startsWith("/")) {
            if (path.length() == 1) {
                return null;
            }
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Get the components of this XPath.
     *
     * @return The components
     */
    public List<XPathNode> components() {
        return _nodes;
    }

    /**
     * If the last component of this XPath is an element then this will return true.
     *
     * @return True if last component is an element
     */
    public boolean isElement() {
        if (_nodes == null) {
            return false;
        }
        // Assumes the list is non-empty whenever it is non-null.
        XPathNode ln = _nodes.get(_nodes.size() - 1);
        if (ln instanceof XPathElement) {
            return true;
        }
        return false;
    }

    /**
     * Get the XPath that represents the parent of this XPath.
     *
     * @return The parent or null if there is no parent
     */
    public XPath parent() {
        if ((_nodes == null) || (_nodes.size() <= 1)) {
            return null;
        }
        // The sublist is copied because subList is a view. Adding to either path later would
        // otherwise affect or invalidate the other.
        return new XPath(new ArrayList(_nodes.subList(0, _nodes.size() - 1)));
    }

    /**
     * Get the last node of the xpath.
     *
     * @return the leaf node or null if the are no nodes.
     */
    public XPathNode leafNode() {
        if ((_nodes == null) || _nodes.isEmpty()) {
            return null;
        }
        return _nodes.get(_nodes.size() - 1);
    }

    /**
     * Add a node to the end of this xpath.
     *
     * @param xpn the node to add
     */
    public void add(XPathNode xpn) {
        // Created on first use, so an empty XPath can be built up node by node.
        if (_nodes == null) {
            _nodes = new ArrayList<>();
        }
        _nodes.add(xpn);
    }

    /**
     * Get the first node that this matches in the XML
     *  document.
     * The xpath-expressions included in this XPath's elements
     *  are implicitly applied to elements in the XML document.
     * Note that an XML document that contains multiple
     *  elements that match this XPath will be squashed.
     *  e.g. search for <pre>/admin/cursor/activityID</pre> in
     * <pre>
     *   &lt;admin&gt;&lt;cursor type=&quot;persistent&quot;&gt;&lt;activityID&gt;1&lt;/ativityID&gt;&lt;/cursor&gt;
     *         &lt;cursor type=&quot;standard&quot;&gt;&lt;activityID&gt;2&lt;/ativityID&gt;&lt;/cursor&gt;
     *         &lt;cursor/&gt;
     *   &lt;/admin&gt;
     * </pre>
     * Will return value 1.
     *
     * @param xe The element the xpath is applied relative to.
     * @return The xml document node or null if can't be found.
     * @throws Throwable Throws if the expression fails to evaluate.
     */
    public XmlDoc.Node node(XmlDoc.Element xe) throws Throwable {
        if (_nodes == null) {
            return null;
        }

        // Depth-first search from pos 0. The first match in document order wins.
        XmlDoc.Node n = node(xe, 0, false, null);
        return n;
    }

    /**
     * Get the node that this XPath matches or create a new
     *  node if one does not exist.
     * If a non-last element node can not be found then a new
     *  element will be added to this document and that one
     *  will be used.
     *
     * @param xe The document to add to
     * @return The new node
     * @throws Throwable Throws if the xpath is invalid.
     */
    public XmlDoc.Node autoCreateNode(XmlDoc.Element xe) throws Throwable {
        if (_nodes == null) {
            return null;
        }

        return node(xe, 0, true, null);
    }

    /**
     * Get the node that this XPath matches or create a new
     *  node if one does not exist. A newly created leaf node
     *  is given the value provided.
     * If a non-last element node can not be found then a new
     *  element will be added to this document and that one
     *  will be used.
     *
     * @param xe    The document to add to
     * @param value The value to associate with the new node
     * @return The new node
     * @throws Throwable Throws if the xpath is invalid.
     */
    public XmlDoc.Node autoCreateNode(XmlDoc.Element xe, String value) throws Throwable {
        if (_nodes == null) {
            return null;
        }

        return node(xe, 0, true, value);
    }

    /**
     * Create a new leaf node, but without adding
     *  a reference to it from any element.
     * If the leaf node is an element then if there
     *  are any expressions they are converted to elements and attributes.
     * Only the leaf node of the path is used.
     * This is different from the <code>autoCreateNode</code> methods because
     *  those create missing nodes.
     *
     * @param value The value of the leaf node
     * @return The leaf node
     * @throws Throwable Throws if the xpath is invalid.
     */
    public XmlDoc.Node createLeafNode(String value) throws Throwable {
        if ((_nodes == null) || _nodes.isEmpty()) {
            return null;
        }

        XPathNode ln = _nodes.get(_nodes.size() - 1);
        if (ln instanceof XPathElement) {
            // Create a detached element
            XPathElement xpe = (XPathElement) ln;
            XmlDoc.Element xe = new XmlDoc.Element(xpe.name(), value);
            // The expression needs to be converted to attributes/elements
            XPathExpr exp = xpe.expression();
            if (exp != null) {
                // Add it
                addExpressionNodes(xe, exp);
            }
            return xe;
        }

        // Its an attribute so just create an attribute
        XmlDoc.Attribute xa = new XmlDoc.Attribute(ln.name(), value);
        return xa;
    }

    /**
     * Get all nodes that this matches in the XML
     *  document.
     * The xpath-expressions included in this XPath's elements
     *  are implicitly applied to elements in the XML document.
     * Note that an XML document that contains multiple
     *  elements that match this XPath will not be squashed, and
     *  will instead be returned.
     *
     * @param xe The document to search.
     * @return The xml document nodes or null if can't be found.
     */
    public List nodes(XmlDoc.Element xe) {
        if (_nodes == null) {
            return null;
        }

        List ns = nodes(xe, 0, 0);
        return ns;
    }

    /**
     * Get the value of the first node that this xpath matches.
     * The text of the node is retrieved using the
     *  <code>arc.xml.XmlDoc$Node</code> value.
     *
     * @param xe The element on which the XPath will be applied.
     * @return The value, or null if no node found or the node has no value.
     * @throws Throwable Thrown if there is a problem evaluating the xpath.
     */
    public String value(XmlDoc.Element xe) throws Throwable {
        if (_nodes == null) {
            return null;
        }

        XmlDoc.Node n = node(xe, 0, false, null);
        if (n == null) {
            return null;
        }
        // An element that has only sub-elements may have a null value, so null does not always
        // mean "not found".
        return n.value();
    }

    /**
     * Get a list of values from the wildcard xpaths. This will apply
     * the wildcard search, select all values associated with the node and
     * return the list of unique and sorted values.
     * Only wildcard xpaths are meant to be used with this method. In most cases
     * the value method should be used instead.
     *
     * @param xe The element on which the XPath will be applied.
     * @return A list of unique and sorted values.
     */
    public Collection<String> values(XmlDoc.Element xe) {
        // Sorted and de-duplicated by String order, so "10" sorts before "9".
        return values(xe, true);
    }

    /**
     * Get a list of values from the wildcard xpaths. This will apply
     * the wildcard search, select all values associated with the node and
     * return the list of unique and sorted values if requested.
     * Only wildcard xpaths are meant to be used with this method. In most cases
     * the value method should be used instead.
     *
     * @param xe     The element on which the XPath will be applied.
     * @param unique
     *               Set to true for a collection with unique and sorted values; otherwise,
     *               the values will be taken in the order they appear in the tree.
     * @return The values as a collection.
     */
    public Collection<String> values(XmlDoc.Element xe, boolean unique) {
        if (_nodes == null) {
            return null;
        }

        // Get the nodes
        List nodes = nodes(xe, 0, 0);
        // nodes() returns null, never an empty list, when nothing matches, and that null is passed
        // on to the caller.
        if (nodes == null) {
            return null;
        }
        Collection<String> values;
        if (unique) {
            // The TreeSet drops duplicates and orders values lexicographically, not numerically.
            values = new TreeSet<String>();
        } else {
            // Keeps document order, including duplicates.
            values = new ArrayList<String>(nodes.size());
        }
        // Extract value from each node adding it to the list
        //   if there is a value
        for (int i = 0; i < nodes.size(); i++) {
            XmlDoc.Node n = (XmlDoc.Node) nodes.get(i);
            // An element without its own value contributes its contained values. An empty element
            // with no children contributes nothing.
            if (n.value() == null) {
                // Its possible the node is an element that contains sub elements
                //   so get all of the sub element values. This can be usful
                // if you have a wild card expression as the last selection
                //   in an xpath.
                if (n instanceof XmlDoc.Element) {
                    XmlDoc.Element ne = (XmlDoc.Element) n;
                    if (ne.hasSubElements()) {
                        Collection vs = ne.containedValues();
                        if (vs != null) {
                            values.addAll(vs);
                        }
                    }
                }
            } else {
                values.add(n.value());
            }
        }
        return values;
    }

    /*
      This is a private method used to get the first node that the
       xpath matches. The xpath-expressions are also implicitly applied
       to the xml document nodes. If the xml document has multiple
       elements that match this xpath then the first one in document
       order is used.
      <p>
      Warning: there is an assumption that the xpath is not null.
    */
    private XmlDoc.Node node(XmlDoc.Element xe, int pos, boolean create, String value) throws Throwable {
        // Also reached when the path ends in "..". For example, "a/.." walks to the parent and
        // yields null, because the parent itself is never returned.
        if (pos == _nodes.size()) {
            // We are at the end
            return null;
        }
        XPathNode xpn = _nodes.get(pos);
        if (xpn instanceof XPathElement) {
            XPathElement xpe = (XPathElement) xpn;
            // ".." moves to the parent of xe. At the root there is no parent, so the lookup fails
            // even when create is set.
            if (xpe.isDotDot()) {
                // We want to travel up the tree, so get the parent nodes
                XmlDoc.Element pe = xe.parent();
                if (pe == null) {
                    return null;
                }
                XmlDoc.Node sn = node(pe, pos + 1, create, value);
                return sn;
            }
            // Search the list of sub elements
            List xes = xe.elements();
            if (xes != null) {
                // i is the 0-based position among all child elements of xe, not among same-named
                // ones. XPathIndex predicates compare against it.
                for (int i = 0; i < xes.size(); i++) {
                    XmlDoc.Element se = (XmlDoc.Element) xes.get(i);
                    if (xpe.matches(se, i)) {
                        if (pos == (_nodes.size() - 1)) {
                            return se;
                        }
                        // A null from deeper levels moves on to the next matching sibling, so the
                        // deeper part of the path may match under any sibling.
                        XmlDoc.Node sn = node(se, pos + 1, create, value);
                        if (sn != null) {
                            return sn;
                        }
                    }
                }
            }
            // Reached only when no matching child gave a result. The new element is appended after
            // the existing children.
            if (create) {
                // Add an element to this node because we didn't find one that matched
                XmlDoc.Element se = new XmlDoc.Element(xpe.name());
                xe.add(se);

                // The expression needs to be converted to attributes/elements
                XPathExpr exp = xpe.expression();
                // The predicate is written into the new element so that it will match next time.
                // For example, [@a=1] adds attribute a="1".
                if (exp != null) {
                    // Add it
                    addExpressionNodes(se, exp);
                }
                // Only a newly created leaf gets the value. A leaf found at the earlier return
                // keeps its existing value, and intermediate elements get none.
                if (pos == (_nodes.size() - 1)) {
                    // if value set
                    se.setValue(value);
                    return se;
                }

                XmlDoc.Node sn = node(se, pos + 1, create, value);
                return sn;
            } else {
                return null;
            }
        } else {
            // Looking for an attribute
            XPathAttribute xpa = (XPathAttribute) xpn;
            // An attribute step ends the walk. Any path nodes after it are ignored.
            XmlDoc.Attribute xa = xe.attribute(xpa.name());
            // An existing attribute is returned as-is, and its value is not replaced.
            if (xa == null && create) {
                // Add it here
                xa = new XmlDoc.Attribute(xpa.name(), value);
                xe.add(xa);
            }
            return xa;
        }
    }

    /*
      If the expression is a composite then the expression must AND its sub-expressions together.
      Each attribute or element expression is turned into an attribute or child element
       holding the expression's constant value.

      This method should only be invoked during an attempt to auto-create a node.
    */
    private void addExpressionNodes(XmlDoc.Element xe, XPathExpr exp) throws Throwable {
        // Nested ands recurse, so every leaf comparison becomes its own attribute or element.
        if (exp instanceof XPathAnd) {

            // Hmmmm, there is multiple expressions that have been anded together
            //  so for each add an element/attribute that matches
            XPathAnd xpa = (XPathAnd) exp;
            Collection<XPathExpr> ses = xpa.expressions();
            Iterator<XPathExpr> it = ses.iterator();
            while (it.hasNext()) {
                XPathExpr se = it.next();
                // Recurse
                addExpressionNodes(xe, se);
            }

        } else if (exp instanceof XPathAttributeExpr) {

            XPathAttributeExpr xpa = (XPathAttributeExpr) exp;
            String aname = xpa.name();
            // Comparator 1 is equality
            if (xpa.comparator() != 1) {
                // Only equality (comparator 1) gives a constant to write. Inequality or any other
                // comparator cannot be turned into a node.
                throw new Exception("Can only create XPath elements with attributes that have constant values.");
            }

            String aval = xpa.value().toString();
            xe.add(new XmlDoc.Attribute(aname, aval));

        } else if (exp instanceof XPathElementExpr) {

            XPathElementExpr xpe = (XPathElementExpr) exp;
            String ename = xpe.name();
            // Comparator 1 is equality
            if (xpe.comparator() != 1) {
                throw new Exception("Can only create XPath elements with element that have constant values.");
            }

            String eval = xpe.value().toString();
            // The child value comes from toString. For example, [fff=5] creates <fff>5</fff>.
            xe.add(new XmlDoc.Element(ename, eval));

        } else {
            // Or, not and index predicates end up here, so autoCreateNode fails on them.
            throw new Exception("Cannot auto create XPaths with expressions other than 'attr=value' or 'attr1=value and attr2=value'.");
        }
    }


    /*
      This is a private method used to get all of the nodes that the
       xpath matches. The xpath-expressions are also implicitly applied
       to the xml document nodes.
      <p>
      Warning: there is an assumption that the xpath is not null.
    */
    private List<XmlDoc.Node> nodes(XmlDoc.Element xe, int idx, int pos) {
        // Also reached at once for an empty node list, which gives null.
        if (pos == _nodes.size()) {
            // We are at the end
            return null;
        }
        XPathNode xpn = _nodes.get(pos);
        if (xpn instanceof XPathElement) {
            XPathElement xpe = (XPathElement) xpn;

            // Keep track of all matched nodes
            List<XmlDoc.Node> nodes = null;

            // Search the list of sub elements
            List xes = xe.elements();
            if (xes != null) {
                for (int i = 0; i < xes.size(); i++) {
                    XmlDoc.Element se = (XmlDoc.Element) xes.get(i);
                    if (xpe.matches(se, i)) {
                        if (pos == (_nodes.size() - 1)) {
                            // There might be multiple matches so need to return all of them.
                            if (nodes == null) {
                                // The list is made only on the first match, so null means nothing
                                // matched at this level.
                                nodes = new ArrayList<XmlDoc.Node>();
                            }
                            nodes.add(se);
                        } else {
                            // We will continue recursive descent
                            List<XmlDoc.Node> sns = nodes(se, i, pos + 1);
                            if (sns != null) {
                                if (nodes == null) {
                                    // Adopting the child's list is fine because every list
                                    // returned here is newly built by this method.
                                    nodes = sns;
                                } else {
                                    nodes.addAll(sns);
                                }
                            }
                        }
                    }
                }
            }
            return nodes;
        } else {
            // Looking for an attribute
            XPathAttribute xpa = (XPathAttribute) xpn;
            // An attribute step ends the walk, and any later path nodes are ignored.
            XmlDoc.Node n = xe.attribute(xpa.name());
            if (n == null) {
                return null;
            }
            // Return the single attribute as a list
            List v = new ArrayList(1);
            v.add(n);
            return v;
        }
    }

    /**
     * Get a string representation of the XPath.
     *  Does not contain any expressions.
     *
     * @return The string
     */
    @Override
    public String toString() {
        if (_nodes == null) {
            return null;
        }
        // Returns null for an empty list. There is no leading slash, and predicates are not
        // printed.
        String s = null;
        for (XPathNode n : _nodes) {
            if (s == null) {
                s = n.name();
            } else {
                s = s + "/" + n.name();
            }
        }
        return s;
    }
}
