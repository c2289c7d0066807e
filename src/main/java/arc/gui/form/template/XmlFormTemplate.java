/*
 * Builds a JavaFX node tree and a matching Form model from one XML template element. The
 * constructor reads the root's style children into named styles, then componentFor walks the
 * element tree: container elements build their children first and wrap the collected widgets in a
 * pane, while leaf elements give text, help icons, images, add/remove buttons or form fields. Each
 * field goes into the Form directly, into a FieldGroup made from an enclosing xelement, or into
 * groups implied by its xpath and cached in _groups. Children of vertical, horizontal and absolute
 * panes record that pane's component as parent, which lets the add/remove click handlers climb to
 * the pane that holds a row and insert or delete that row, within the min-occurs and max-occurs
 * limits. Styles are looked up in order: embedded style, template style by name, template style by
 * element name, then the optional NamedStylist.
 */
package arc.gui.form.template;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.FieldGroup;
import arc.gui.form.Form;
import arc.gui.form.FormItem;
import arc.gui.form.FormItemListener;
import arc.gui.image.Image;
import arc.gui.image.ResourceImage;
import arc.gui.jfx.colour.Colour;
import arc.gui.jfx.colour.RGB;
import arc.gui.jfx.form.FormItemFactory;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.HasStylableText;
import arc.gui.style.Style;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.DataType;
import arc.mf.dtype.DocType;
import arc.mf.widgets.asset.ServerImage;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Value;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;
import arc.utils.StringUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class XmlFormTemplate {

	/**
	 * Element names the template understands, always compared case-insensitively; GROUP is the
	 * xelement that carries an xpath and a definition.
	 */
	public static final String FORM = "form";
	public static final String VERTICAL = "vertical";
	public static final String HORIZONTAL = "horizontal";
	public static final String ABSOLUTE = "absolute";
	public static final String IMAGE = "image";
	public static final String GROUP = "xelement";
	public static final String FIELD = "field";
	public static final String LABEL = "label";
	public static final String TEXT = "text";
	public static final String HELP = "help";
	public static final String ADD_REMOVE = "add-remove";

	/**
	 * Backgrounds painted by setStyleForIssue on a field's widget when its validity changes.
	 */
	public static final Colour ERROR_BACKGROUND_COLOUR = new RGB(252, 134, 148);
	public static final Colour WARNING_BACKGROUND_COLOUR = new RGB(243, 146, 68);
	public static final Colour VALID_BACKGROUND_COLOUR = RGB.WHITE;
	public static final Colour DISABLED_BACKGROUND_COLOUR = RGB.GREY_CCC;

    /**
     * Each use takes its own copy through nodeCopy, since a JavaFX node can sit in only one
     * parent.
     */
    private static final Image ADD_ICON = new ResourceImage("/resources/images/add.png", 16, 16);
    private static final Image REMOVE_ICON = new ResourceImage("/resources/images/remove.png", 16, 16);
    private static final Image HELP_ICON = new ResourceImage("/resources/images/help.png", 16,16);

	/**
	 * A node of the build tree; remove and duplicate climb these parent links to find the pane
	 * that holds a row.
	 */
	private abstract class Component {
		private Component _parent;

		public abstract List<Node> widgets();

		public Component parent() {
			return _parent;
		}

		public void setParent(Component p) {
			_parent = p;
		}

	}

	public class VisualComponent extends Component {
		private List<Node> _w;

		/**
		 * Wraps a single widget in a one-element list.
		 */
		public VisualComponent(Node w) {
			_w = ListUtil.list(w);
		}

		public VisualComponent(List<Node> w) {
			_w = w;
		}

		@Override
		public List<Node> widgets() {
			return _w;
		}

	}

	/**
	 * Built for an xelement: it has no widget of its own and hands up the widgets of its children,
	 * flattened in order.
	 */
	public class NonVisualComponent extends Component {

		private List<Component> _scs;

		public NonVisualComponent(List<Component> cs) {
			_scs = cs;
		}

		@Override
		public List<Node> widgets() {
			// The list is built by reassigning from ListUtil.addAllTo, starting from null.
			List<Node> ws = null;
			for (Component sc : _scs) {
				ws = ListUtil.addAllTo(ws, sc.widgets());
			}
			return ws;
		}

	}

	/**
	 * Names whose children are built before the element itself; GROUP is included so an xelement
	 * can hand its children upward.
	 */
	private static final String[] CONTAINERS = { FORM, VERTICAL, HORIZONTAL, GROUP, ABSOLUTE };

	/**
	 * Wraps a Text in a StackPane so that it is a Region and can take a preferred size and
	 * position through setDimensionsFor; stylable() exposes the inner Text, which is null when the
	 * text was null.
	 */
	private static class SizeableText extends StackPane implements HasStylableText {
		private Text _t;

		public SizeableText(String t) {
			if (t != null) {
				_t = new Text(t);
				this.getChildren().add(_t);
			}
		}

		@Override
		public Node stylable() {
			return _t;
		}
	}

	/**
	 * One shared factory builds the editing widget for every Field.
	 */
	private static FormItemFactory FACTORY = new FormItemFactory(null);

	/**
	 * Optional fallback stylist, consulted only after the template's own styles.
	 */
	private NamedStylist _ns;
	private List<NamedStyle> _styles;
	private Node _gui;
	private Form _form;

	// FieldGroups by xpath
	private Map<String, FieldGroup> _groups;

	public XmlFormTemplate(XmlDoc.Element fe) throws Throwable {
		this(null, fe);
	}

	public XmlFormTemplate(NamedStylist s, XmlDoc.Element fe) throws Throwable {

		_ns = s;

		// Styles are read before the walk, because styleFor is called while components are built.
		_styles = fe.elements("style", new Transformer<XmlDoc.Element, NamedStyle>() {
			@Override
			public NamedStyle transform(XmlDoc.Element se) throws Throwable {
				return new NamedStyle(se);
			}
		});

		// The form must exist before the walk, since fields and groups are added to it as they are
		// created.
		_form = new Form();
		//
		// Create the component
		//
		Component c = componentFor(null, fe, null);
		// For a form root this is the StackPane built for it.
		_gui = c.widgets().get(0);
	}

	public Form form() {
		return _form;
	}

	public Node gui() {
		return _gui;
	}

	/**
	 * Top-level entry: template values are applied and the first definition is used.
	 */
	private Component componentFor(FieldGroup group, XmlDoc.Element fe, XmlDoc.Element parent) throws Throwable {
		return componentFor(group, fe, parent, false, 0);
	}

	/**
	 * group is where new fields go (null means the form or xpath-implied groups); parent is the
	 * enclosing XML element, captured by add-remove handlers as the row to rebuild; ignoreValue
	 * skips initial values; indx selects the definition a field uses.
	 */
	private Component componentFor(FieldGroup group, XmlDoc.Element fe, XmlDoc.Element parent, boolean ignoreValue, int indx) throws Throwable {

		List<Component> scs = null;

		String name = fe.name();

		//
		// Grouping for add/remove
		//

		if (name.equalsIgnoreCase(GROUP)) {
			// A null result (no xpath or no definition) leaves the subtree without a group, so its
			// fields fall back to groupFor.
			group = createFormGroup(group, fe);
		}

		if (isContainerElement(name)) {
			// Internal node. Recurse to do children
			List<XmlDoc.Element> fes = fe.elements();
			if (ListUtil.isNotEmpty(fes)) {
				for (XmlDoc.Element fse : fes) {
					// Handle optional repeats from an add-remove element
					int m = multiplicityOf(fse);
					// A child holding add-remove is built once per definition in its xelement,
					// each with its own index; e.g. three definition children give rows using
					// definitions 0, 1 and 2. Otherwise the caller's index is passed on.
					for (int i = 0; i < m; i++) {
						Component c = componentFor(group, fse, fe, ignoreValue, m == 1 ? indx : i);
						// Unknown names, fields without an xelement and images without an id give
						// null and are dropped.
						if (c != null) {
							scs = ListUtil.addTo(scs, c);
						}
					}
				}
			}
		}

		//
		// Do for us
		//

		if (name.equalsIgnoreCase(FORM)) {
			// Return the Stack Pane to allow styling of the top level
			// Note that the alternative is to style the child directly through 'css'
			StackPane sp = new StackPane();
			// One child widget goes into the StackPane as is, several are stacked in a VBox, and
			// none leaves it empty.
			Node cw = null;
			List<Node> ws = widgetsFor(scs);
			if (ws != null) {
				if (ws.size() == 1) {
					cw = ws.get(0);
				} else {
					VBox vp = new VBox();
					vp.getChildren().addAll(ws);
					cw = vp;
				}
			}
			if (cw != null) {
				sp.getChildren().add(cw);
			}
			// false because the form's style children were read as named styles in the
			// constructor; true would take the first of them as the form's own style.
			setStyleFor(sp, fe, false);
			setDimensionsFor(sp, fe);
			return new VisualComponent(sp);
		} else if (name.equalsIgnoreCase(VERTICAL)) {
			VBox vp = new VBox();
			// -1 marks an absent attribute, leaving the JavaFX default spacing.
			int spacing = fe.intValue("@spacing", -1);
			if (spacing != -1) {
				vp.setSpacing(spacing);
			}
			List<Node> ws = widgetsFor(scs);
			if (ListUtil.isNotEmpty(ws)) {
				vp.getChildren().addAll(ws);
			}
			Component c = new VisualComponent(vp);
			// Children point at this container; remove and duplicate go from an add-remove
			// component up through its row container to the pane holding the rows.
			setParent(c, scs);
			setStyleFor(vp, fe, true);
			setDimensionsFor(vp, fe);
			return c;
		} else if (name.equalsIgnoreCase(HORIZONTAL)) {
			HBox hp = new HBox();
			int spacing = fe.intValue("@spacing", -1);
			if (spacing != -1) {
				hp.setSpacing(spacing);
			}
			List<Node> ws = widgetsFor(scs);
			if (ListUtil.isNotEmpty(ws)) {
				hp.getChildren().addAll(ws);
			}
			Component c = new VisualComponent(hp);
			setParent(c, scs);
			setStyleFor(hp, fe, true);
			setDimensionsFor(hp, fe);
			return c;
		} else if (name.equalsIgnoreCase(ABSOLUTE)) {
			// A plain Pane does not lay out its children, so they sit at the xpos/ypos set by
			// setDimensionsFor.
			Pane p = new Pane();
			List<Node> ws = widgetsFor(scs);
			if (ListUtil.isNotEmpty(ws)) {
				p.getChildren().addAll(ws);
			}
			Component c = new VisualComponent(p);
			setParent(c, scs);
			setStyleFor(p, fe, true);
			setDimensionsFor(p, fe);
			return c;
		} else if (name.equalsIgnoreCase(LABEL)) {
			SizeableText l = new SizeableText(fe.value());
			setStyleFor(l, fe, false);
			setDimensionsFor(l, fe);
			return new VisualComponent(l);
		} else if (name.equalsIgnoreCase(TEXT)) {
			// Handled like label, but the element name differs, so styleForClass can choose a
			// different class style.
			SizeableText text = new SizeableText(fe.value());
			setStyleFor(text, fe, false);
			setDimensionsFor(text, fe);
			return new VisualComponent(text);
		} else if (name.equalsIgnoreCase(ADD_REMOVE)) {
			HBox w = new HBox(2);
			// fg, c and parent are captured by both handlers; parent is the XML element that
			// contains this add-remove, the element duplicate rebuilds as a new row.
			FieldGroup fg = group;
			final Component c = new VisualComponent(w);

			Node remove = REMOVE_ICON.nodeCopy();
			w.getChildren().add(remove);
			remove.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					ThrowableUtil.runWithError("Remove field", new ThrowableUtil.RunnableWithError() {
						@Override
						public void run() throws Throwable {
							remove(fg, c, parent);
						}
					});
					// Consuming keeps the click from reaching enclosing nodes.
					event.consume();
				}
			});
			Node add = ADD_ICON.nodeCopy();
			w.getChildren().add(add);
			add.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					ThrowableUtil.runWithError("Duplicate field", new ThrowableUtil.RunnableWithError() {
						@Override
						public void run() throws Throwable {
							duplicate(fg, c, parent);
						}
					});
					event.consume();
				}
			});

			w.setAlignment(Pos.CENTER);

			setStyleFor(w, fe, false);
			setDimensionsFor(w, fe);
			return c;
		} else if (name.equalsIgnoreCase(HELP)) {
			HBox w = new HBox(5);
			w.getChildren().add(HELP_ICON.nodeCopy());
			w.setAlignment(Pos.CENTER);
			// The help text appears as a tooltip on the icon box.
			TooltipUtil.install(w, fe.value());
			setStyleFor(w, fe, false);
			setDimensionsFor(w, fe);
			return new VisualComponent(w);
		} else if (name.equalsIgnoreCase(GROUP)) {
			// The enclosing container receives the children's widgets through widgets().
			return new NonVisualComponent(scs);
		} else if (name.equalsIgnoreCase(FIELD)) {
			// createField gives null when the field lacks an xelement, an xpath or any definition.
			List<Node> fw = createField(group, fe, ignoreValue, indx);
			if (CollectionUtil.isEmpty(fw)) {
				return null;
			}
			return new VisualComponent(fw);
		} else if (name.equalsIgnoreCase(IMAGE)) {
			ImageView fw = createImage(fe);
			if (fw == null) {
				return null;
			}
			setDimensionsFor(fw, fe);
			return new VisualComponent(fw);
		} else {
			return null;
		}
	}

	/**
	 * Returns the number of definition children of the first xelement found inside fse when fse
	 * holds add-remove; it returns 1 when there is no add-remove, no xelement or no definition.
	 */
	private int multiplicityOf(XmlDoc.Element fse) throws Throwable {
		if (fse.elementExists(ADD_REMOVE)) {
			XmlDoc.Element xelement = find(fse, GROUP);
			if (xelement == null) {
				return 1;
			}
			List<XmlDoc.Element> defs = xelement.elements("definition");
			if (ListUtil.isEmpty(defs)) {
				return 1;
			} else {
				return defs.size();
			}
		} else {
			return 1;
		}
	}

	private ImageView createImage(XmlDoc.Element fe) throws Throwable {
		String id = fe.value("@id");
		if (id == null) {
			return null;
		}
		// The image is fetched by its id.
		return new ServerImage(id);
	}

	/**
	 * Counts the fields whose name is the row's xpath, refuses when the count equals the minimum,
	 * then removes the field found in this row from its group or the form, and the row node from
	 * the enclosing pane.
	 */
	private void remove(FieldGroup fg, Component me, XmlDoc.Element defn) throws Throwable {

		if (me == null) {
			return;
		}
		XmlDoc.Element xe = find(defn, GROUP);
		if (xe == null) {
			return;
		}
		String n = xe.value("@xpath");
		if (n == null) {
			return;
		}
		List<FormItem> items;
		if (fg == null) {
			items = _form.fieldsByName(n);
		} else {
			items = fg.fieldsByName(n);
		}
		int cnt = 0;
		if (ListUtil.isNotEmpty(items)) {
			cnt = items.size();
		}
		// An absent or zero min-occurs becomes 1, so the last row is never removed; with
		// min-occurs 2, two fields block removal and three allow one.
		int mn = xe.intValue("definition/element/@min-occurs", 0);
		mn = mn == 0 ? 1 : mn;
		if (cnt == mn) {
			// Cannot remove
			return;
		}
		// The first parent is the row container; the second holds the pane whose children are the
		// rows.
		Component p = me.parent();
		if (p == null) {
			return;
		}
		p = p.parent();
		if (p == null) {
			return;
		}
		//
		List<Node> ws = p.widgets();
		if (ListUtil.isEmpty(ws)) {
			return;
		}
		Node w = ws.get(0);
		if (!(w instanceof Pane)) {
			return;
		}
		Pane parent = (Pane) w;
		// Find the field of this entry
		Node mw = me.widgets().get(0);
		// The JavaFX parent of the add-remove box is the row's own pane, the child to drop from
		// the outer pane.
		mw = mw.getParent();
		// The field removed is the one whose widget is in this row, whatever the row's position
		// among the pane's children.
		FormItem item = fieldIn(mw, items);
		//
		if (fg == null) {
			_form.remove(item);
		} else {
			fg.remove(item);
		}
		// Remove the widgets of this entry
		parent.getChildren().remove(mw);
	}

	/**
	 * The first of the items whose widget is n or lies within it, or null.
	 */
	private static FormItem fieldIn(Node n, List<FormItem> items) {
		// Depth first: the node's own user data is checked before its children; createField stores
		// each Field as its widget's user data.
		if (items.contains(n.getUserData())) {
			return (FormItem) n.getUserData();
		}
		if (n instanceof Parent) {
			for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
				FormItem f = fieldIn(c, items);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private XmlDoc.Element find(XmlDoc.Element xe, final String name) throws Throwable {

		if (xe == null || name == null) {
			return null;
		}

		// A one-element array lets the anonymous visitor hand back its match; it records a node
		// with the name and returns false there, true elsewhere, and the result is null when
		// nothing matches.
		final XmlDoc.Element[] r = new XmlDoc.Element[1];
		xe.visit(new XmlDoc.NodeVisitor() {
			@Override
			public boolean visit(XmlDoc.Node n) throws Throwable {

				if (n.nameEquals(name)) {
					r[0] = (XmlDoc.Element) n;
					return false;
				}
				return true;
			}
		});

		return r[0];
	}

	/**
	 * Adds a copy of the row right after it unless the count of fields named by the xpath equals
	 * max-occurs.
	 */
	private void duplicate(FieldGroup fg, Component me, XmlDoc.Element defn) throws Throwable {

		if (me == null || defn == null) {
			return;
		}
		XmlDoc.Element xe = find(defn, GROUP);
		if (xe == null) {
			return;
		}
		String n = xe.value("@xpath");
		if (n == null) {
			return;
		}
		// With no group the fields are counted on the form, as in remove. An absent
		// max-occurs means Integer.MAX_VALUE.
		List<FormItem> items = fg == null ? _form.fieldsByName(n) : fg.fieldsByName(n);

		// The new row's fields are added to the group or form by createField, so later clicks
		// count them.
		int cnt = 0;
		if (ListUtil.isNotEmpty(items)) {
			cnt = items.size();
		}
		int mx = xe.intValue("definition/element/@max-occurs", Integer.MAX_VALUE);
		if (cnt == mx) {
			// Cannot duplicate
			return;
		}
		// Find the parent
		Component p = me.parent();
		if (p == null) {
			return;
		}
		p = p.parent();
		if (p == null) {
			return;
		}
		List<Node> ws = p.widgets();
		if (ListUtil.isEmpty(ws)) {
			return;
		}
		Node w = ws.get(0);
		if (!(w instanceof Pane)) {
			return;
		}
		Pane parent = (Pane) w;
		// Add right after this one
		VisualComponent vc = (VisualComponent) componentFor(fg, defn, null, true, 0);
		// Linking the copy to the outer component lets its own add-remove climb the same two
		// levels.
		vc.setParent(p);
		Node nw = vc.widgets().get(0);
		Node mw = me.widgets().get(0);
		mw = mw.getParent();

		// A row at index 2 gets its copy at index 3.
		int indx = parent.getChildren().indexOf(mw);
		parent.getChildren().add(indx + 1, nw);
	}

	private static boolean isContainerElement(String name) {
		for (String cn : CONTAINERS) {
			if (name.equalsIgnoreCase(cn)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for a null list; otherwise the components' widgets, flattened in order.
	 */
	private List<Node> widgetsFor(List<Component> cs) {

		if (cs == null) {
			return null;
		}
		List<Node> ws = null;
		for (Component c : cs) {
			ws = ListUtil.addAllTo(ws, c.widgets());
		}
		return ws;
	}

	private void setParent(Component parent, List<Component> cs) {

		// A null list leaves every parent untouched.
		if (cs == null) {
			return;
		}
		for (Component c : cs) {
			c.setParent(parent);
		}
	}

	/**
	 * Builds the logical group for an xelement from its xpath and definition/element, attaches it
	 * to the parent group or the form, and returns it so the subtree's fields are added to it.
	 */
	private FieldGroup createFormGroup(FieldGroup pfg, XmlDoc.Element xe) throws Throwable {

		// Create the logical group structure - not the UI group. This is used for add/remove
		String xp = xe.value("@xpath");
		if (xp == null) {
			return null;
		}
		//
		XmlDoc.Element ee = xe.element("definition/element");
		if (ee == null) {
			return null;
		}
		Element de = new Element(ee);
		FieldDefinition fd = new FieldDefinition(de.name(), de.type(), de.description(), de.instructions(), de.minOccurs(), de.maxOccurs());
		FieldGroup fg = createFormGroup(xp, fd);

		if (pfg == null) {
			_form.add(fg);
		} else {
			pfg.add(fg);
		}
		return fg;
	}

	/**
	 * The first xpath segment gets fd; each later segment gets a default definition named after it
	 * and is added to that first group, which is returned. For "a/b/c", group "a" gets fd and
	 * holds groups b and c side by side.
	 */
	private FieldGroup createFormGroup(String xp, FieldDefinition fd) throws Throwable {

		// Create the logical group structure - not the UI group. This is used for add/remove
		FieldGroup pfg = null;
		String[] nodes = xp.split("/");
		for (String n : nodes) {
			if (fd == null) {
				fd = new FieldDefinition(n, DocType.DEFAULT, null, null, 1, 1);
			}
			FieldGroup fg = new FieldGroup(fd);
			if (pfg == null) {
				pfg = fg;
			} else {
				pfg.add(fg);
			}
			fd = null;
		}
		return pfg;
	}

	/**
	 * Builds one field from the xelement child of fe: it picks a definition, sets the initial
	 * value, size and style, adds the field to its group or the form, and creates the widget that
	 * repaints on validity changes.
	 */
	private List<Node> createField(FieldGroup group, XmlDoc.Element fe, boolean ignoreValue, int indx) throws Throwable {

		XmlDoc.Element xe = fe.element(GROUP);
		if (xe == null) {
			return null;
		}
		String xp = xe.value("@xpath");
		if (xp == null) {
			return null;
		}
		boolean isAttribute = false;
		// Elements are preferred; attribute definitions are used only when there are no element
		// definitions, and mark the field as an XML attribute.
		List<XmlDoc.Element> ees = xe.elements("definition/element");
		if (ListUtil.isEmpty(ees)) {
			ees = xe.elements("definition/attribute");
			isAttribute = true;
		}
		if (ListUtil.isEmpty(ees)) {
			return null;
		}
		List<Node> bws = new ArrayList<Node>(ees.size());
		// indx must be below the number of definitions.
		XmlDoc.Element ee = ees.get(indx);
		Element de = new Element(ee);
		// An xpath of "." gives the field a null name.
		FieldDefinition fd = new FieldDefinition(xp.equals(".") ? null : de.name(), de.type(), de.description(), de.instructions(),
				de.minOccurs(), de.maxOccurs());
		Field field = new Field(fd);
		if (!ignoreValue) {
			XmlDoc.Element v = fe.element("value");
			if (v != null) {
				// An explicit value child wins over the definition's own value.
				setValue(field, fe.element("value"));
			} else {
				setValue(field, de.value(), de.type());
			}
		}
		// -1 marks an absent attribute here and in setDimensionsFor, so a real value of -1 is read
		// as absent.
		int width = fe.intValue("@width", -1);
		int height = fe.intValue("@height", -1);
		int ypos = fe.intValue("@ypos", -1);
		int xpos = fe.intValue("@xpos", -1);

		if (isAttribute) {
			field.setXmlType(FormItem.XmlType.ATTRIBUTE);
		}
		if (width != -1) {
			field.setWidth(width);
		}
		if (height != -1) {
			field.setHeight(height);
		}
		// Without an enclosing xelement, the xpath's leading segments give the groups; "a/b/c"
		// places the field in group b under group a, while "c" alone puts it on the form.
		if (group == null) {
			// Groups implied by the xpath
			group = groupFor(xp);
		}

		Style s = styleFor(fe, true);
		if (s != null) {
			field.setStyle(s);
		}

		if (group == null) {
			_form.add(field);
		} else {
			group.add(field);
		}
		// The widget is created after the field has been added to its group or form.
		final Region bw = FACTORY.createFormItem(_form, field, null, null);
		// Lets remove find the field of a row
		bw.setUserData(field);

		bws.add(bw);

		if (xpos != -1) {
			bw.setLayoutX(xpos);
		}
		if (ypos != -1) {
			bw.setLayoutY(ypos);
		}

		// Set background colour on issue
		_form.addRenderListener(field, new FormItemListener() {

			@Override
			public void itemValueChanged(FormItem f) {
				// Ignored
			}

			@Override
			public void itemPropertyChanged(final FormItem f, FormItem.Property property) {
				// Only validity changes repaint; the disabled state is checked before the issue.
				switch (property) {
					case VALIDITY:
						ApplicationThread.execute(new Runnable() {
							public void run() {
								setStyleForIssue(bw, f.issue(), f.enabled());
							}
						});
						break;
					default:
						break;
				}
			}
		});

		// @width and @height also become the widget's preferred size, on top of the Field's own
		// width and height.
		setDimensionsFor(bw, fe);

		// For local over-rides
		setStyleFor(bw, fe, false);
		return bws;
	}

	/**
	 * The value is formatted by its data type; a "constant" binding makes the field read-only, and
	 * a null formatted value leaves the initial value unset.
	 */
	private static void setValue(Field f, Value v, DataType dt) throws Throwable {
		if (v == null) {
			return;
		}
		String value = dt.formatForClient(v.value());
		String binding = v.binding().toString();
		if ("constant".equalsIgnoreCase(binding)) {
			f.setReadOnly();
		}
		if (value != null) {
			f.setInitialValue(value);
		}
	}

	private static void setValue(Field f, XmlDoc.Element v) throws Throwable {
		if (v == null) {
			return;
		}
		String value = v.value();
		// The @as attribute plays the part of the binding.
		String binding = v.value("@as");
		if ("constant".equalsIgnoreCase(binding)) {
			f.setReadOnly();
		}
		if (value != null) {
			f.setInitialValue(value);
		}

	}

	private void setStyleForIssue(Region bw, FormItem.Issue issue, boolean enabled) {

		// Disabled wins over any issue; then no issue paints white, an error red, and any other
		// issue orange.
		if (!enabled) {
			DecorationUtil.setBackgroundColour(bw, DISABLED_BACKGROUND_COLOUR.paint());
		} else if (issue == null) {
			DecorationUtil.setBackgroundColour(bw, VALID_BACKGROUND_COLOUR.paint());
		} else if (issue.isError()) {
			// Red
			DecorationUtil.setBackgroundColour(bw, ERROR_BACKGROUND_COLOUR.paint());
		} else {
			// Orange
			DecorationUtil.setBackgroundColour(bw, WARNING_BACKGROUND_COLOUR.paint());
		}
	}

	/**
	 * For "a/b/c" it walks keys "a" and "a/b", creating group a on the form and group b inside it,
	 * caches both so a later "a/b/x" reuses them, and returns b; a single segment gives null.
	 */
	private FieldGroup groupFor(String xp) throws Throwable {

		String[] nodes = xp.split("/");
		if (nodes.length <= 1) {
			return null;
		}

		if (_groups == null) {
			_groups = new HashMap<String, FieldGroup>();
		}

		FieldGroup pfg = null;
		String fxp = null;
		// Need to create any groups implied by the xpath
		for (int i = 0; i < nodes.length - 1; i++) {
			String n = nodes[i];
			if (fxp == null) {
				fxp = n;
			} else {
				fxp = fxp + "/" + n;
			}
			FieldGroup fg = _groups.get(fxp);
			if (fg == null) {
				fg = new FieldGroup(new FieldDefinition(n, DocType.DEFAULT, null, null, 1, 1));
				_groups.put(fxp, fg);
				if (pfg == null) {
					_form.add(fg);
				} else {
					pfg.add(fg);
				}
			}
			pfg = fg;
		}
		return pfg;
	}

	private void setStyleFor(Node w, XmlDoc.Element fe, boolean mayHaveEmbedded) throws Throwable {
		Style s = styleFor(fe, mayHaveEmbedded);
		// When no style is found the widget keeps its current look.
		if (s != null) {
			Style.apply(w, s);
		}
	}

	/**
	 * Template styles by name and by element name are both tried before the stylist, so a local
	 * style always wins over the stylist's.
	 */
	private Style styleFor(XmlDoc.Element fe, boolean mayHaveEmbedded) throws Throwable {

		//
		// Style is available as an embedded element, by name or by class
		//

		if (mayHaveEmbedded) {
			// See if declared as a style
			XmlDoc.Element se = fe.element("style");
			if (se != null) {
				Style s = Style.create(null, se);
				return s;
			}
		}

		String styleName = fe.value("@style");
		if (styleName != null) {
			// By explicit local name
			Style s = styleForName(styleName);
			if (s != null) {
				return s;
			}
		}

		String className = fe.name();
		if (className != null) {
			// By class
			Style s = styleForClass(className);
			if (s != null) {
				return s;
			}
		}

		if (styleName != null && _ns != null) {
			Style s = _ns.style(styleName);
			if (s != null) {
				return s;
			}
		}

		if (className != null && _ns != null) {
			Style s = _ns.style(className);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	private Style styleForName(String name) {
		if (ListUtil.isEmpty(_styles)) {
			return null;
		}
		// The first style whose name matches wins.
		for (NamedStyle s : _styles) {
			if (StringUtil.equals(s.name(), name)) {
				return s.style();
			}
		}
		return null;
	}

	private Style styleForClass(String className) {
		if (ListUtil.isEmpty(_styles)) {
			return null;
		}
		for (NamedStyle s : _styles) {
			// The element name serves as the class.
			if (StringUtil.equals(s.className(), className)) {
				return s.style();
			}
		}
		return null;
	}

	private void setDimensionsFor(Region bw, XmlDoc.Element fe) throws Throwable {
		double w = fe.doubleValue("@width", -1);
		if (w != -1) {
			bw.setPrefWidth(w);
		}
		double h = fe.doubleValue("@height", -1);
		if (h != -1) {
			bw.setPrefHeight(h);
		}

		double x = fe.doubleValue("@xpos", -1);
		if (x != -1) {
			bw.setLayoutX(x);
		}
		double y = fe.doubleValue("@ypos", -1);
		if (y != -1) {
			bw.setLayoutY(y);
		}
	}

	/**
	 * Images are positioned only; their size is not set here.
	 */
	private void setDimensionsFor(ImageView bw, XmlDoc.Element fe) throws Throwable {

		double x = fe.doubleValue("@xpos", -1);
		if (x != -1) {
			bw.setLayoutX(x);
		}
		double y = fe.doubleValue("@ypos", -1);
		if (y != -1) {
			bw.setLayoutY(y);
		}
	}
}
