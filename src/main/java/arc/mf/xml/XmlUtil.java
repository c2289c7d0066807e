/*
 * Renders an XmlDoc element tree into a document Paragraph, recursing through child elements.
 * Without a definition resolver, names and values become plain styled text and key/value tables.
 * With a resolver, one XmlNodePath is pushed and popped as the walk descends. Each element and
 * attribute label then gets a tooltip built from its resolved definition, and each value is
 * formatted by its definition's type through Value. Resolver calls always receive pp.copyOf()
 * rather than pp itself, because pp keeps changing as the traversal continues.
 */
package arc.mf.xml;

import arc.gui.document.DocumentWidget;
import arc.gui.document.KeyValueTable;
import arc.gui.document.Paragraph;
import arc.gui.document.TextStyle;
import arc.gui.document.TextStyleSheet;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.tip.ToolTip;
import arc.gui.jfx.widget.tip.ToolTipHandler;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.TextUtil;
import arc.mf.client.xml.XmlNodePath;
import arc.mf.xml.defn.XmlDefnHandler;
import arc.mf.xml.defn.XmlDefnResolver;
import arc.mf.xml.defn.XmlDefnUtil;
import arc.xml.XmlDoc;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class XmlUtil {

    /**
     * Tooltip for an element label: asks the resolver for the definition at the stored path and
     * hands the handler either the definition's info widget or a box with the element icon, the
     * leaf's qualified name and an italic "No definition available".
     */
    private static class ElementToolTip implements ToolTip<Object> {

        /**
         * Fixed at construction; callers pass a copy of the live traversal path.
         */
        private XmlNodePath _p;
        private XmlDefnResolver _dr;

        public ElementToolTip(XmlNodePath path, XmlDefnResolver dr) {

            _p = path;
            _dr = dr;
        }

        @Override
        public void generate(Object ctx, ToolTipHandler th) {

            _dr.definition(_p, new XmlDefnHandler() {

                @Override
                public void resolved(XmlNodePath p, arc.mf.xml.defn.Node n) {

                    if (n == null) {
                        VBox vp = new VBox();
                        vp.getChildren().add(
                                XmlDefnUtil.iconAndLabel(XmlDefnUtil.elementIcon(), p.leaf().qname()));
                        Text l = new Text("No definition available");
                        TextUtil.setItalic(l);
                        vp.getChildren().add(l);
                        th.setTip(vp);
                    } else {
                        th.setTip(XmlDefnUtil.infoWidget(n, true));
                    }
                }
            });
        }

    }

    /**
     * Same lookup and fallback as ElementToolTip, but the fallback box shows the attribute icon
     * instead of the element icon.
     */
    private static class AttributeToolTip implements ToolTip<Object> {

        private XmlNodePath _p;
        private XmlDefnResolver _dr;

        public AttributeToolTip(XmlNodePath path, XmlDefnResolver dr) {

            _p = path;
            _dr = dr;
        }

        @Override
        public void generate(Object ctx, ToolTipHandler th) {

            _dr.definition(_p, new XmlDefnHandler() {

                @Override
                public void resolved(XmlNodePath p, arc.mf.xml.defn.Node n) {

                    if (n == null) {
                        VBox vp = new VBox();
                        vp.getChildren().add(
                                XmlDefnUtil.iconAndLabel(XmlDefnUtil.attributeIcon(), p.leaf().qname()));
                        Text l = new Text("No definition available");
                        TextUtil.setItalic(l);
                        vp.getChildren().add(l);
                        th.setTip(vp);
                    } else {
                        th.setTip(XmlDefnUtil.infoWidget(n, true));
                    }
                }
            });
        }

    }

    /**
     * Horizontal box showing one element or attribute value, formatted by the definition's type
     * when a resolver is given and a definition resolves, otherwise as raw text.
     */
    private static class Value extends HBox {

        private Value(final String value, XmlNodePath p, XmlDefnResolver dr) {

            // A null value leaves the box empty and without the left padding.
            if (value == null) {
                this.getChildren().clear();
            } else {
                InsetUtil.setPaddingLeft(this, 5.0);
                if (dr == null) {
                    this.getChildren().add(new Text(value));
                } else {
                    // Children are added inside the callback, so the box holds nothing until the
                    // resolver reports back for path p.
                    dr.definition(p, new XmlDefnHandler() {

                        @Override
                        public void resolved(XmlNodePath p, arc.mf.xml.defn.Node n) {

                            if (n == null) {
                                Value.this.getChildren().add(new Text(value));
                            } else {
                                // formatForHTML may return either a JavaFX node, which is added
                                // directly, or any other object, which is shown through its
                                // toString text.
                                Object fo = n.type().formatForHTML(value);
                                if (fo instanceof javafx.scene.Node) {
                                    Value.this.getChildren().add((javafx.scene.Node) fo);
                                } else {
                                    Value.this.getChildren().add(new Text(fo.toString()));
                                }
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Overload with no path and no resolver, so the plain-text branch below is always taken.
     */
    public static void generateXML(Paragraph p, TextStyleSheet ss, XmlDoc.Element xe) {

        generateXML(p, ss, null, xe, null);
    }

    /**
     * Appends xe to p using styles that ss must provide under the "xml.*" names below. In the
     * resolver branch pp is the parent's path, or null at the top, and is left as it was on entry
     * when this returns. When dr is null, pp is only passed along to recursive calls.
     */
    public static void generateXML(Paragraph p, TextStyleSheet ss, XmlNodePath pp, XmlDoc.Element xe,
            XmlDefnResolver dr) {

        TextStyle eleLabelStyle = ss.style("xml.element.label");
        TextStyle eleValueStyle = ss.style("xml.element.value");
        // Copy of the element value style with an 8-unit top margin, used for the text of an
        // element that also has children or attributes, so it sits apart from them.
        TextStyle valueStyle = new TextStyle(eleValueStyle);
        valueStyle.setMarginTop(8);
        TextStyle attrLabelStyle = ss.style("xml.attribute.label");
        TextStyle attrValueStyle = ss.style("xml.attribute.value");
        TextStyle paraStyle = ss.style("xml.element.paragraph");
        if (dr == null) {
            // An element with children or attributes gets a heading label and a nested paragraph
            // holding, in order, its attribute table, its children and then its own text; a leaf
            // element becomes a single name/value row in p.
            if (xe.hasSubElements() || xe.hasAttributes()) {
                p.addParagraphText(eleLabelStyle, xe.name());
                Paragraph sp = p.createParagraph(paraStyle);
                List<XmlDoc.Attribute> as = xe.attributes();
                // The attribute table is only created when the attribute list is non-null.
                if (as != null) {
                    KeyValueTable t = sp.createKeyValueTable(attrLabelStyle, attrValueStyle);
                    for (XmlDoc.Attribute a : as) {
                        t.add(a.name(), a.value());
                    }
                }
                List<XmlDoc.Element> es = xe.elements();
                if (es != null) {
                    for (XmlDoc.Element e : es) {
                        generateXML(sp, ss, pp, e, dr);
                    }
                }
                if (xe.value() != null) {
                    sp.addParagraphText(valueStyle, xe.value());
                }
            } else {
                KeyValueTable t = p.createKeyValueTable(eleLabelStyle, eleValueStyle);
                t.add(xe.name(), xe.value());
            }
        } else {
            // Top-level calls start a fresh path; recursive calls share this same object.
            if (pp == null) {
                pp = new XmlNodePath();
            }
            // xe is pushed here and popped at the end of the branch, so tooltips, values and
            // children below all see a path ending in xe.
            pp.push(xe);
            if (xe.hasSubElements() || xe.hasAttributes()) {
                Text he = new Text(xe.name());
                javafx.scene.Node nn = eleLabelStyle.applyTo(he);
                // Tooltip generation starts immediately with a null context; the tip is installed
                // on the Text he, while the node nn returned by applyTo is what goes into the
                // paragraph.
                new ElementToolTip(pp.copyOf(), dr).generate(null, new ToolTipHandler() {

                    @Override
                    public void setTip(Node tip) {
                        TooltipUtil.install(he, tip);
                    }
                });
                p.addParagraphText(eleLabelStyle, new DocumentWidget(nn));
                Paragraph sp = p.createParagraph(paraStyle);
                List<XmlDoc.Attribute> as = xe.attributes();
                if (as != null) {
                    KeyValueTable t = sp.createKeyValueTable(attrLabelStyle, attrValueStyle);
                    for (XmlDoc.Attribute a : as) {
                        // Each attribute is pushed for its tooltip and value lookup and popped
                        // before the next, so sibling attributes never pile up on the path.
                        pp.push(a);
                        Text ha = new Text(a.name());
                        javafx.scene.Node nn1 = attrLabelStyle.applyTo(ha);
                        new AttributeToolTip(pp.copyOf(), dr).generate(null, new ToolTipHandler() {

                            @Override
                            public void setTip(Node tip) {
                                TooltipUtil.install(ha, tip);
                            }
                        });
                        t.add(nn1, new Value(a.value(), pp.copyOf(), dr));
                        pp.pop();
                    }
                }
                List<XmlDoc.Element> es = xe.elements();
                if (es != null) {
                    for (XmlDoc.Element e : es) {
                        // Recursion shares pp, which currently ends in xe, so a child's path
                        // becomes xe's path plus the child.
                        generateXML(sp, ss, pp, e, dr);
                    }
                }
                if (xe.value() != null) {
                    // The element's own text is resolved against the element's path, not an
                    // attribute path.
                    sp.addParagraphText(valueStyle,
                            new DocumentWidget(new Value(xe.value(), pp.copyOf(), dr)));
                }
            } else {
                Text he = new Text(xe.name());
                // Here the result of applyTo is not kept, and he itself is placed in the table.
                eleLabelStyle.applyTo(he);
                new ElementToolTip(pp.copyOf(), dr).generate(null, new ToolTipHandler() {

                    @Override
                    public void setTip(Node tip) {
                        TooltipUtil.install(he, tip);
                    }
                });
                // A leaf element becomes one row pairing its name label, with tooltip, and its
                // resolved value.
                KeyValueTable t = p.createKeyValueTable(eleLabelStyle, eleValueStyle);
                t.add(he, new Value(xe.value(), pp.copyOf(), dr));
            }
            // Matches the push above, restoring pp for the caller's next sibling.
            pp.pop();
        }

    }

}
