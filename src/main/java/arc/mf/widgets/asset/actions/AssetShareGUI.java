/*
 * Lets the user create a shareable link for one asset's content or for a namespace archive,
 * limited by exactly one of a lifetime, a use count or an expiry date. A form change resets the
 * link and calls valid(), which enables the Create link button only when exactly one option is
 * set. Pressing the button fetches the server's date, then generateLink builds a token request
 * that embeds the service to run and calls the token service. On success updateLink builds the URL
 * from the token and a filename parameter, and the button switches to copying that URL. The link
 * field is kept read-only by swallowing edits and restoring the URL.
 */
package arc.mf.widgets.asset.actions;

import arc.exception.ThrowableUtil;
import arc.gui.InterfaceComponent;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.mf.client.RemoteServerUrls;
import arc.mf.client.ServerClient;
import arc.mf.client.future.FutureGuiResult;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.Validity;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.BooleanType;
import arc.mf.dtype.DateType;
import arc.mf.dtype.EnumerationType;
import arc.mf.dtype.IntegerType;
import arc.mf.dtype.IntegerWithUnitType;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.server.ServerDate;
import arc.mf.model.server.ServerDateRef;
import arc.mf.model.service.Service;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.utils.UrlEncode;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

public class AssetShareGUI implements InterfaceComponent {

    /**
     * Service that issues the token the shared link is built from.
     */
    private static final ServiceRef TOKEN_SERVICE = new ServiceRef(
            "secure.identity.token.create");
    
    /**
     * Shown in the link field whenever the options are not set to exactly one choice.
     */
    private static final String NOT_VALID = "Specify exactly one expiry option.";
    
    /**
     * Display labels; formatFor maps them by position to zip, tar and aarv3, so reordering the
     * array changes the mapping.
     */
    public static final String[] ARCHIVE_FORMATS = { "ZIP - PKZIP Archive",
            "TAR - Tarball Archive", "AAR - Examplecorp Archive" };

    /**
     * Only one of _n and _a is set by the convenience constructors; a null _a selects namespace
     * mode in disposition, addService and assetName.
     */
    private NamespaceRef _n;
    private Asset _a;
    private VBox _gui = new VBox(15);
    private TextField _link;
    /**
     * Token from the service; _url is the full link and stays null whenever no link is shown,
     * which is also what makes the button create rather than copy.
     */
    private String _token;
    private String _url;
    private Form _f;
    private Field<Integer> _uses;
    private Field<Date> _expiry;
    private Field<Long> _dur;
    /**
     * Created only in namespace mode and read only when _a is null.
     */
    private Field<Boolean> _removeNamespaceHierarchy;
    private Field<String> _archiveFormat;
    private Button _gen;

    public AssetShareGUI(Window w, Asset a) throws Throwable {
        this(w, a, null);
    }

    public AssetShareGUI(Window w, NamespaceRef n) throws Throwable {
        this(w, null, n);
    }

    public AssetShareGUI(Window w, Asset a, NamespaceRef n) throws Throwable {
        _a = a;
        _n = n;
        
        TextFlow tf = new TextFlow(new Node[]{new Text("Create a sharable link for:\n\t" + assetName())}); 
        tf.setPrefWidth(400);
        _gui.getChildren().add(tf);
        TextFlow tf2 = new TextFlow(new Node[]{new Text("Use one of the following options:")}); 
        tf2.setPrefWidth(400);
        _gui.getChildren().add(tf2);
        
        _f = new Form();

        // Unit multipliers are in minutes.
        List<EnumerationType.Value<Long>> units = new ArrayList<EnumerationType.Value<Long>>(7);
        units.add(new EnumerationType.Value<Long>("mins", "minutes", 1l));
        units.add(new EnumerationType.Value<Long>("hours", "hours", 60l));
        units.add(new EnumerationType.Value<Long>("days", "days", 60l * 24l));
        units.add(new EnumerationType.Value<Long>("weeks", "weeks", 60l * 24l * 7l));
        units.add(new EnumerationType.Value<Long>("months", "30 days", 60l * 24l * 30l));
        units.add(new EnumerationType.Value<Long>("years", "years", 60l * 24l * 365l));
        // generateLink treats the duration value as minutes, matching these multipliers: for
        // example, 2 days is 2880 minutes, which adds 172,800,000 ms to the server time.
        IntegerWithUnitType nt = new IntegerWithUnitType(units);
        _dur = new Field<Long>(
                "Duration",
                nt,
                "The lifetime of the shared link, after which it will not be usable.",
                0, 1);
        _f.add(_dur);

        _uses = new Field<Integer>(
                "Uses",
                IntegerType.POSITIVE_ONE,
                "The number of times the link may be used.", 0, 1);
        _f.add(_uses);

        _expiry = new Field<Date>(
                "Expiry date",
                DateType.DATE_AND_TIME_WITHOUT_SECONDS,
                "The date at which the share should expire. If not specified, the share is valid as long as you have access to this asset.",
                0, 1);
        _f.add(_expiry);
        
        // Archive options appear only when sharing a namespace; asset links fetch the content
        // directly.
        if (_n != null) {
            _removeNamespaceHierarchy = new Field<Boolean>(
                    "Remove collection heirarchy",
                    BooleanType.DEFAULT_TRUE_FALSE,
                    "Remove the namespace heiracrchy from the archive.", 0, 1);
            _removeNamespaceHierarchy.setValue(true);
            _f.add(_removeNamespaceHierarchy);

            _archiveFormat = new Field<String>("Archive format",
                    new EnumerationType(ARCHIVE_FORMATS), "Archive format", 0,
                    1);
            _archiveFormat.setValue(ARCHIVE_FORMATS[0]);
            _f.add(_archiveFormat);
        }

        _gui.getChildren().add(_f.gui());

        _link = new TextField();
        // Backspace and Delete are swallowed on key press and typed characters on key typed, so
        // the user cannot edit the link but can still select it.
        _link.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                KeyCode kc = event.getCode();
                switch (kc) {
                case BACK_SPACE:
                case DELETE:
                    event.consume();
                    break;
                default:
                    break;
                }

            }

        });
        _link.setOnKeyTyped(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                event.consume();
            }
        });
        // Any other text change, such as a paste, is reverted to _url while a link exists; with
        // _url null, status texts like "Generating link ..." can be set freely.
        _link.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                if (_url != null) {
                    _link.setText(_url);
                }
            }
        });
        
        _gen = new Button("Create link");
        // With no URL yet, the server's date is resolved and the link is generated on the GUI
        // thread through FutureGuiResult, so a duration-based expiry is measured from the server
        // clock. Once a URL exists, the same button copies it.
        _gen.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                if (_url == null) {

                    ThrowableUtil.runWithError("Create link event handler",
                            new ThrowableUtil.RunnableWithError() {

                                @Override
                                public void run() throws Throwable {
                                    new ServerDateRef().resolveInFuture()
                                            .then(new FutureGuiResult<ServerDate>() {

                                                @Override
                                                public void guiResult(
                                                        ServerDate date)
                                                        throws Throwable {
                                                    generateLink(date.date());
                                                }
                                            });
                                }
                            });

                } else {
                    copyToClipboard();
                }

            }
        });
        // Starts from the form's own validity; indicateValidity below then applies the exactly-one
        // rule.
        _gen.setDisable(!_f.valid().valid());
        _gen.setPrefWidth(90);
        HBox h = new HBox(10);
        _gui.getChildren().add(h);
        h.setMaxWidth(380);
        h.setPrefWidth(380);

        LayoutUtil.setWidth100(_link);
        h.getChildren().add(_link);
        h.getChildren().add(_gen);

        // Any form change discards the current link and restores the button label, so a shown link
        // always matches the options it was made with.
        _f.addChangeListener(new StateChangeListener() {
            @Override
            public void notifyOfChangeInState() {
                _gen.setText("Create link");
                indicateValidity();
            }
        });
        indicateValidity();
    }
    
    /**
     * Enables both controls only when valid() passes. It also clears _url, so the text listener
     * stops restoring it and the button goes back to creating. When invalid it shows NOT_VALID
     * with a red border; otherwise it shows an empty field with a black border.
     */
    private void indicateValidity() {
        boolean valid = valid().valid();
        _gen.setDisable(!valid);
        _link.setDisable(!valid);
        _url = null;
        _link.setText(valid ? "" : NOT_VALID);
        Color c = valid ? NiceColours.BLACK : NiceColours.RED;
        DecorationUtil.setBorderColour(_link, c);
    }

    /**
     * Runs on the application thread because it is called from the service callback; _url is set
     * before the text, so the text listener restores that same value.
     */
    private void updateLink() {
        ApplicationThread.execute(new Runnable() {
                @Override
                public void run() {
                    _url = RemoteServerUrls.shareUrl(_token) + disposition();
                    _link.setText(_url);
                    _gen.setText("Copy");
                }
            });

    }

    /**
     * _url stays null here, so the text listener leaves "failed" in place and the button still
     * creates a new link.
     */
    private void showFailed() {
        ApplicationThread.execute(new Runnable() {
                @Override
                public void run() {
                    _link.setText("failed");
                }
            });
    }

    /**
     * Namespace links are named after the namespace with the archive format's suffix, and asset links after the
     * asset. If the name is null or encoding fails, no filename parameter is added.
     */
    private String disposition() {
        if (_a == null) {
            try {
                // Example: the root namespace with the TAR label gives "&filename=root.tar".
                return "&filename=" + UrlEncode.encode(nsName()) + "." + format();
            } catch (Throwable t) {
                return "";
            }
        } else {
            String an = _a.name();
            if (an != null) {
                try {
                    return "&filename=" + UrlEncode.encode(an);
                } catch (Throwable t) {
                    return "";
                }
            }
        }
        return "";
    }

    private String nsName() {
        // The root namespace is named with the literal "root"; any other namespace uses its own
        // name.
        if (_n.isRoot()) {
            return "root";
        } else {
            return _n.name();
        }
    }

    private void copyToClipboard() {
        // Puts the current URL on the system clipboard as plain text.
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(_url);
        clipboard.setContent(content);
    }

    private void generateLink(Date now) throws Throwable {

        // An expiry date takes precedence. Otherwise a positive duration becomes an absolute end
        // time from the server's now, and only when neither yields a date is the use count read.
        // Example: duration 60 with server time T sends a "to" of T plus 3,600,000 ms and no use
        // count.
        Date d = _expiry.value();
        Long dt = null;
        long useCnt = 0;
        if (d == null) {
            dt = _dur.value();
            if (dt != null && dt > 0) {
                d = new Date(now.getTime() + (dt * 1000 * 60));
            }
        }

        if (d == null) {
            useCnt = _uses.value();
        }
        // _url is null whenever this runs, so the text listener leaves this status message in
        // place.
        _link.setText("Generating link ...");
        final XmlStringWriter w = new XmlStringWriter();
        if (d != null) {
            w.add("to", d);
        }
        if (useCnt != 0) {
            w.add("use-count", useCnt);
        }
        // Equal minimum and maximum fix the token at 20 characters.
        w.add("min-token-length", 20);
        w.add("max-token-length", 20);
        // The token is issued with the current session user's role.
        w.add("role", new String[] { "type", "user" }, Session.user());

        // The service call the token will run is embedded in the same request.
        addService(w);

        // The token service definition is resolved first so the optional argument is added only
        // when the server declares it; it is appended after the rest of the request is built.
        TOKEN_SERVICE.resolveInFuture().then(new FutureResult<Service>() {

            @Override
            public void result(Service service) throws Throwable {
                // Only pass the argument if this server's version of the service supports it.
                if (service.hasArgument(
                        "element[@name='grant-caller-transient-roles']")) {
                    w.add("grant-caller-transient-roles", true);
                }

                TOKEN_SERVICE.call(w.document(),
                        new ServiceTransform<Void>() {
                            @Override
                            public Void transform(XmlDoc.Element se,
                                    List<ServerClient.Output> outputs) throws Throwable {
                                // A missing response and a missing token both show "failed";
                                // updateLink runs only when a token was returned.
                                if (se == null) {
                                    showFailed();
                                    return null;
                                }
                                _token = se.value("token");
                                if (_token == null) {
                                    showFailed();
                                    return null;
                                }
                                updateLink();
                                return null;
                            }
                        }).execute();
            }
        });

    }

    /**
     * In namespace mode the token runs archive creation in the chosen format for the user, with
     * related set to 0 and no statistics. With hierarchy removal on, the parent path is stripped
     * so entries start at the namespace itself. Example: "/projects/data" adds remove-path-prefix
     * "/projects", while "/data" has its last slash at index 0, so no prefix is added. In asset
     * mode the token runs a content get by asset id.
     */
    private void addService(XmlWriter w) throws Throwable {
        if (_a == null) {
            w.push("service", new String[] { "name", "asset.namespace.archive.create" });
            w.add("namespace", _n.path());
            w.add("for", "user");
            w.add("format", format());
            w.add("related", 0);
            w.add("generate-statistics", false);
            String p = _n.path();
            if (p != null && _removeNamespaceHierarchy.value()) {
                int indx = p.lastIndexOf("/");
                if (indx > 0) {
                    String pp = p.substring(0, indx);
                    w.add("remove-path-prefix", pp);
                }
            }
            w.pop();
        } else {
            w.push("service", new String[] { "name", "asset.content.get" });
            w.add("id", _a.id());
            w.pop();
        }
    }

    private String format() {
        String f = _archiveFormat.value();
        return formatFor(f);
    }

    /**
     * Maps a display label to the server's format name; any label not in ARCHIVE_FORMATS falls
     * back to zip.
     */
    public static String formatFor(String f) {
        if (f.equals(ARCHIVE_FORMATS[0])) {
            return "zip";
        } else if (f.equals(ARCHIVE_FORMATS[1])) {
            return "tar";
        } else if (f.equals(ARCHIVE_FORMATS[2])) {
            return "aarv3";
        } else {
            return "zip";
        }
    }

    /**
     * Builds the header text, truncating anything over 60 characters to "..." plus its last 57,
     * which is 60 in total. Example: a 70-character name keeps characters 13 to 69.
     */
    private String assetName() {
        String n;
        if (_a == null) {
            n = "Namespace: " + _n.path();
        } else {
            if (_a.name() == null) {
                n = "asset id " + _a.id();
            } else {
                n = _a.name();
            }
        }
        if (n == null) {
            return null;
        }
        if (n.length() > 60) {
            n = "..." + n.substring(n.length() - 57, n.length());
        }
        return n;
    }

    @Override
    public Node gui() {
        return _gui;
    }

    /**
     * Counts the options that are set: an expiry date, a duration above zero and a use count, each
     * counted only when its field is itself valid. The result is valid only when exactly one is
     * counted, so none and several are both rejected with NOT_VALID.
     */
    private Validity valid() {
        int cnt = 0;
        if (_expiry.valid().valid() && _expiry.value() != null) {
            cnt++;
        }
        if (_dur.valid().valid() && _dur.value() != null
                && _dur.value() > 0) {
            cnt++;
        }
        if (_uses.valid().valid() && _uses.value() != null) {
            cnt++;
        }
        if (cnt != 1) {
            return new IsNotValid(NOT_VALID);
        } else {
            return IsValid.INSTANCE;
        }
    }

}
