/*
 * Renders users in the object GUI framework. idToString shows a UserRef's name, and displayDetails
 * resolves the reference, then hands a key-value document of the user's details to the display.
 * The static toolTip and reference helpers build small documents or labels for other widgets. All
 * document builders draw on one style sheet, built lazily on first use and kept in a static field.
 * Resolution is asynchronous, so the details panel and the user tooltip appear only once the
 * resolve handler fires, and most other ObjectGUI hooks return null or do nothing.
 */
package arc.mf.widgets.authentication;

import arc.gui.document.KeyValueTable;
import arc.gui.document.Paragraph;
import arc.gui.document.StyledDocument;
import arc.gui.document.SupplementedTextStyleSheet;
import arc.gui.document.TextStyle;
import arc.gui.document.TextStyleSheet;
import arc.gui.jfx.dnd.DragWidget;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.menu.Menu;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.display.ObjectDetailsDisplay;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectUpdateHandle;
import arc.gui.object.register.ObjectUpdateListener;
import arc.mf.client.future.Future;
import arc.mf.model.authentication.User;
import arc.mf.model.authentication.UserRef;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.widgets.asset.AssetGUI;
import arc.xml.XmlDoc;

import javafx.scene.Node;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Window;

import util.IncompleteImplementationException;

public class UserGUI implements ObjectGUI {

    /**
     * One shared instance serves every caller, since the class keeps no per-instance state.
     */
    public static final ObjectGUI INSTANCE = new UserGUI();

    @Override
    public String idToString(Object o) {

        // The cast assumes callers pass only UserRef objects; any other type raises
        // ClassCastException.
        UserRef ur = (UserRef) o;
        return ur.name();
    }

    @Override
    public String icon(Object o, int size) {

        return null;
    }

    @Override
    public Future<Menu> actionMenu(Window w, Object o, SelectedObjectSet selected, boolean readOnly) {
        // In read-only mode no menu is offered and null is returned.
        if (readOnly) {
            return null;
        }
        IncompleteImplementationException.throwUnchecked("UserMenu required bu UserGUI");
        return null;
    }

    @Override
    public Menu memberActionMenu(Window w, Object o, SelectedObjectSet selected, boolean readOnly) {

        return null;
    }

    @Override
    public Object reference(Object o) {

        return null;
    }

    @Override
    public boolean needToResolve(Object o) {

        return false;
    }

    private static final String STYLE_SECTION_TITLE = "section.title";

    private static final String STYLE_ELEMENT_NAME = "element.name";

    /**
     * Cached style sheet, filled by the first styleSheet() call and returned by every later one.
     */
    private static TextStyleSheet _tss = null;

    /**
     * Supplements the default style sheet with two bold styles, registered under
     * STYLE_SECTION_TITLE and STYLE_ELEMENT_NAME, and caches the result so later calls reuse the
     * same object.
     */
    private static TextStyleSheet styleSheet() {

        if (_tss != null) {
            return _tss;
        }

        TextStyleSheet ss = new SupplementedTextStyleSheet(TextStyleSheet.defaultStyleSheet());
        TextStyle sectionTitle = new TextStyle();
        sectionTitle.setStyles(TextStyle.Style.BOLD);
        sectionTitle.setMarginLeft(0);
        sectionTitle.setMarginTop(4);
        sectionTitle.setMarginBottom(2);

        TextStyle elementName = new TextStyle();
        elementName.setStyles(TextStyle.Style.BOLD);
        elementName.setMarginLeft(0);
        elementName.setPadding(2);

        ss.add(STYLE_SECTION_TITLE, sectionTitle);
        ss.add(STYLE_ELEMENT_NAME, elementName);

        _tss = ss;
        return ss;
    }

    @Override
    public void displayDetails(final Object o, final ObjectDetailsDisplay dd, boolean forEdit) throws Throwable {

        // Like idToString, this assumes the object is a UserRef.
        final UserRef userRef = (UserRef) o;

        // Details are shown only after the reference resolves; dd.display is called from the
        // handler and is keyed by the original reference.
        userRef.resolve(new ObjectResolveHandler<User>() {

            @Override
            public void resolved(User user) throws Throwable {
                dd.display(userRef, toWidget(user));
            }
        });

    }

    /**
     * Builds a two-column table with the sheet's table label and value styles. Domain and the
     * internal flag come first, then a spacer, then each optional profile field, added only when
     * not null so absent fields leave no empty rows.
     */
    private Node toWidget(User user) {

        TextStyleSheet ts = styleSheet();

        TextStyle label = ts.style("document.table.label");
        TextStyle value = ts.style("document.table.value");
        ts.style(STYLE_SECTION_TITLE);

        StyledDocument d = new StyledDocument(ts);
        d.setMargins(4);

        Paragraph p = d.createParagraph();
        p.setIndent(4);

        KeyValueTable t = p.createKeyValueTable(label, value);
        t.setCellSpacing(2);

        t.add("Domain:", user.domain());

        // The flag is shown as "Yes" or "No" rather than true or false.
        t.add("Internal?", user.internal() ? "Yes" : "No");

        t.addSpacer(12);

        if (user.title() != null) {
            t.add("Title: ", user.title());
        }
        if (user.firstName() != null) {
            t.add("First Name: ", user.firstName());
        }
        if (user.lastName() != null) {
            t.add("Last Name: ", user.lastName());
        }
        if (user.email() != null) {
            t.add("Email: ", user.email());
        }
        if (user.otherEmail() != null) {
            t.add("Other Email: ", user.otherEmail());
        }
        if (user.organisation() != null) {
            t.add("Organisation: ", user.organisation());
        }
        if (user.address() != null) {
            t.add("Address: ", user.address());
        }

        return d.widget();
    }

    /**
     * Built from the reference alone, without resolving it: unique ID, a spacer, domain name and
     * user name, then person name and e-mail when present.
     */
    public static Node toolTip(UserRef u) {

        TextStyleSheet ts = styleSheet();

        StyledDocument d = new StyledDocument(ts);

        Paragraph p = d.createParagraph();

        TextStyle label = ts.style("document.table.label");
        TextStyle value = ts.style("document.table.value");

        KeyValueTable t = p.createKeyValueTable(label, value);
        t.setCellSpacing(2);

        t.add("Unique ID:", String.valueOf(u.id()));

        t.addSpacer(4);

        t.add("Domain:", u.domain().name());
        t.add("User:", u.name());
        if (u.personName() != null) {
            t.add("Name:", u.personName());
        }
        if (u.email() != null) {
            t.add("E-mail:", u.email());
        }
        return d.widget();
    }

    /**
     * Same layout as the UserRef tooltip, but the domain comes straight from the User. The user's
     * metadata, when present, is appended to the same paragraph through AssetGUI.generateMetadata.
     */
    public static Node toolTip(User u) {

        TextStyleSheet ts = styleSheet();

        StyledDocument d = new StyledDocument(ts);

        Paragraph p = d.createParagraph();

        TextStyle label = ts.style("document.table.label");
        TextStyle value = ts.style("document.table.value");

        KeyValueTable t = p.createKeyValueTable(label, value);
        t.setCellSpacing(2);

        t.add("Unique ID:", String.valueOf(u.id()));

        t.addSpacer(4);

        t.add("Domain:", u.domain());
        t.add("User:", u.name());
        if (u.personName() != null) {
            t.add("Name:", u.personName());
        }
        if (u.email() != null) {
            t.add("E-mail:", u.email());
        }

        XmlDoc.Element me = u.metadata();
        if (me != null) {
            AssetGUI.generateMetadata(p, ts, me);
        }

        return d.widget();
    }

    /**
     * Returns a padded label with the qualified person name at once; the tooltip is attached later
     * by userToolTip, once the user resolves.
     */
    public static Node reference(UserRef u) throws Throwable {

        Text l = new Text(u.qualifiedPersonName());
        l.setFont(new Font("sans-serif", 11.0));
        // A wrapping width of zero means the text breaks only at newline characters.
        l.setWrappingWidth(0);
        InsetUtil.setPadding(l, 4);

        userToolTip(u, l);
        return l;
    }

    /**
     * Resolves the reference asynchronously and installs the full User tooltip from the handler,
     * so the node has no tooltip until resolution completes.
     */
    public static void userToolTip(UserRef u, final Node n) throws Throwable {

        u.resolve(new ObjectResolveHandler<User>() {

            @Override
            public void resolved(User u) {

                TooltipUtil.install(n, toolTip(u));

            }
        });
    }

    @Override
    public ObjectUpdateHandle createUpdateMonitor(Object o, ObjectUpdateListener ul) {

        return null;
    }

    @Override
    public void open(Window w, Object o) {

    }

    @Override
    public DropHandler dropHandler(Object o) {

        return null;
    }

    @Override
    public DragWidget dragWidget(Object o) {

        return null;
    }

}
