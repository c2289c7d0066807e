/*
 * Represents one namespace as a tree node: it fetches the namespace's child namespaces from the
 * server and exposes them as tree nodes. It also keeps small icon adornments (lock, hidden,
 * scheduled events) in step with the namespace's flags, and applies namespace system events to its
 * own state. contents() resolves the child list through the inherited ordered-set machinery, using
 * resolveServiceName/resolveServiceArgs for the request and instantiate to build each child
 * reference. process() updates _ns, _children and the adornments, then reports changes to a
 * NodeListener. _stateId holds the id of the last event applied, so repeated deliveries of one
 * event do not update state twice.
 */
package arc.mf.model.asset.namespace;

import arc.gui.image.Image;
import arc.gui.image.ImageWidgetRegistry;
import arc.gui.image.ResourceImage;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.icon.FontAwesomeIcon;
import arc.gui.jfx.widget.tree.AdornmentChangeListener;
import arc.gui.jfx.widget.tree.HasDynamicAdornments;
import arc.mf.client.ServerClient;
import arc.mf.client.ServerRoute;
import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.event.Filter;
import arc.mf.event.SystemEvent;
import arc.mf.model.asset.model.AssetModelRef;
import arc.mf.model.asset.namespace.events.NamespaceEvent;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.object.OrderedSetRef;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.NodeEventMonitor;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.RemoteNode;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;
import arc.mf.session.ServiceErrorHandler;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.effect.DropShadow;

/**
 * A mobile object model for namespace tree components. Combines the properties
 * of the DOM object model for a namespace and its metadata and the server
 * components for listing a namespace's child namespaces.
 * 
 * 
 */
public class NamespaceTreeNode extends OrderedSetRef<NamespaceTreeRef> implements Container, RemoteNode,
        HasDynamicAdornments, TransferableObject {

  /**
   * Finder: Open directory icon
   */
  public static final Image ICON_OPEN = new ResourceImage("/resources/apps/finder/folder-open.gif", 20, 20);

  /**
   * Finder: Closed directory icon
   */
  public static final Image ICON_CLOSED = new ResourceImage("/resources/apps/finder/folder.gif", 20, 20);

  /**
   * Finder: Open directory with model icon
   */
  public static final Image MODEL_ICON_OPEN = new ResourceImage("/resources/apps/finder/folder-model-open.gif", 20,
          20);

  /**
   * Finder: Closed directory with model icon
   */
  public static final Image MODEL_ICON_CLOSED = new ResourceImage("/resources/apps/finder/folder-model.gif", 20, 20);

  /**
   * The type of this object.
   */
  public static final String TYPE = "asset:namespace";

  /**
   * Lock image shown while the namespace has access controls.
   */
  public static final Image LOCK_ICON = FontAwesomeIcon.Icon.LOCK.image(16, 16, NiceColours.GOLD, new DropShadow(1.0, 1.0, 0.0, NiceColours.GOLD.darker()));

  /**
   * Shown while the namespace has restricted visibility.
   */
  public static final Image HIDDEN_ICON = FontAwesomeIcon.Icon.EYE_SLASH.image(16, 16, NiceColours.GREY_444, null);
  /**
   * Shown while the namespace has scheduled events.
   */
  public static final Image SCHEDULED_EVENT_ICON = FontAwesomeIcon.Icon.CLOCK_O.image(16, 16, NiceColours.GREY_444, null);
  public static final Image SCHEDULED_EVENT_FAILING_ICON = FontAwesomeIcon.Icon.CLOCK_O.image(16, 16, NiceColours.ORANGE, null);
  public static final Image SCHEDULED_EVENT_FAILED_ICON = FontAwesomeIcon.Icon.CLOCK_O.image(16, 16, NiceColours.RED, null);

  /**
   * Current namespace reference; MODIFY and RENAME events replace it with a new reference.
   */
  private NamespaceTreeRef _ns;
  private boolean _readOnly;
  /**
   * Whether this node has child namespaces; set from the negated leaf flag and recomputed on
   * CREATE and DESTROY events.
   */
  private Fuzzy _children;
  /**
   * Id of the last system event applied to state; starts at 0, and an event carrying the same id
   * leaves state alone.
   */
  private long _stateId;

  /**
   * Created on first add, so adornments() returns null until some adornment exists.
   */
  private List<Node> _adorns;
  private List<AdornmentChangeListener> _adornmentChangeListeners;
  /**
   * The lock node while shown, else null; the show and remove helpers test it so repeated calls
   * add or remove at most once.
   */
  private Node _acla;
  private Node _hiddenAdornment;
  private Node _scheduledEventAdornment;

  /**
   * May be null; when set it is invoked on every adornment refresh, and that always counts as a
   * change.
   */
  private NamespaceAdorner _adorner;

  /**
   * Children start as the negation of the reference's leaf flag, and the ACL flag is taken from
   * the reference.
   */
  public NamespaceTreeNode(NamespaceTreeRef ns, boolean readOnly, NamespaceAdorner nsa) {

    this(ns, readOnly, ns.leaf().negative(), ns.acl(), nsa);
  }

  public NamespaceTreeNode(NamespaceTreeRef ns, boolean readOnly, Fuzzy children, Fuzzy acl, NamespaceAdorner nsa) {

    _ns = ns;
    _readOnly = readOnly;
    _children = children;
    _stateId = 0;
    // No listener can be registered yet, so the notifications fired by the three calls below reach
    // nobody.
    _adornmentChangeListeners = null;

    _adorner = nsa;

    addOrRemoveACLAdornment(ns, nsa);
    addOrRemoveHiddenAdornment(ns, nsa);
    addOrRemoveScheduledEventAdornment(ns, nsa);
  }

  protected void addOrRemoveACLAdornment(NamespaceTreeRef ns, NamespaceAdorner nsa) {

    addOrRemoveACLAdornment(ns.acl(), nsa);
  }

  /**
   * Only Fuzzy YES shows the lock; any other value removes it. The adorner runs afterwards so it
   * can add its own nodes, and listeners get at most one notification per call.
   */
  protected void addOrRemoveACLAdornment(Fuzzy acl, NamespaceAdorner nsa) {

    boolean changed = false;

    if (acl.yes()) {
      changed = showACLAdornment();
    } else {
      changed = removeACLAdornment();
    }

    if (nsa != null) {
      nsa.adorn(this);
      changed = true;
    }

    if (changed) {
      notifyOfAdornmentChange();
    }
  }

  /**
   * Returns false only when the lock is already shown. If the registry yields no image it still
   * returns true but leaves _acla null, so the next call tries again.
   */
  private boolean showACLAdornment() {

    if (_acla != null) {
      return false;
    }

    Image a = ImageWidgetRegistry.create(LOCK_ICON);
    if (a != null) {
      Node n = a.nodeCopy();
      TooltipUtil.install(n, "Collection has access controls");
      // fireEvents is false because the caller sends a single notification itself.
      addAdornment(n, false);
      _acla = n;
    }
    return true;
  }

  /**
   * Returns whether a lock node was actually removed, which drives the caller's notification.
   */
  private boolean removeACLAdornment() {

    if (_acla == null) {
      return false;
    }

    removeAdornment(_acla, false);
    _acla = null;
    return true;
  }

  protected void addOrRemoveHiddenAdornment(NamespaceTreeRef ns, NamespaceAdorner nsa) {

    addOrRemoveHiddenAdornment(ns.hasRestrictedVisibility(), nsa);
  }

  /**
   * Same pattern as the ACL variant, driven by a plain boolean.
   */
  protected void addOrRemoveHiddenAdornment(boolean hidden, NamespaceAdorner nsa) {

    boolean changed = false;

    if (hidden) {
      changed = showHiddenAdornment();
    } else {
      changed = removeHiddenAdornment();
    }

    if (nsa != null) {
      nsa.adorn(this);
      changed = true;
    }

    if (changed) {
      notifyOfAdornmentChange();
    }
  }

  private boolean showHiddenAdornment() {

    if (_hiddenAdornment != null) {
      return false;
    }

    Image va = ImageWidgetRegistry.create(HIDDEN_ICON);
    if (va != null) {
      Node vi = va.nodeCopy();
      TooltipUtil.install(vi, "Collection has visibility restrictions");
      addAdornment(vi, false);
      _hiddenAdornment = vi;
    }
    return true;
  }

  private boolean removeHiddenAdornment() {

    if (_hiddenAdornment == null) {
      return false;
    }

    removeAdornment(_hiddenAdornment, false);
    _hiddenAdornment = null;
    return true;
  }

  protected void addOrRemoveScheduledEventAdornment(NamespaceTreeRef ns, NamespaceAdorner nsa) {

    addOrRemoveScheduledEventAdornment(ns.hasScheduledEvents(), nsa);
  }

  /**
   * Same pattern as the ACL variant, driven by whether the namespace has scheduled events.
   */
  protected void addOrRemoveScheduledEventAdornment(boolean hasEvents, NamespaceAdorner nsa) {

    boolean changed = false;

    if (hasEvents) {
      changed = showScheduledEventAdornment();
    } else {
      changed = removeScheduledEventAdornment();
    }

    if (nsa != null) {
      nsa.adorn(this);
      changed = true;
    }

    if (changed) {
      notifyOfAdornmentChange();
    }
  }

  private boolean showScheduledEventAdornment() {

    if (_scheduledEventAdornment != null) {
      return false;
    }

    Image a = ImageWidgetRegistry.create(SCHEDULED_EVENT_ICON);
    if (a != null) {
      Node n = a.nodeCopy();
      TooltipUtil.install(n, "Collection has scheduled events");
      addAdornment(n, false);
      _scheduledEventAdornment = n;
    }

    return true;
  }

  private boolean removeScheduledEventAdornment() {

    if (_scheduledEventAdornment == null) {
      return false;
    }

    removeAdornment(_scheduledEventAdornment, false);
    _scheduledEventAdornment = null;
    return true;
  }

  @Override
  public ServerRoute serverRoute() {
    return _ns.serverRoute();
  }

  public NamespaceTreeRef namespace() {

    return _ns;
  }

  @Override
  public Fuzzy hasChildren() {

    return _children;
  }

  /**
   * Equality depends only on the namespace reference; readOnly, children and adornments are
   * ignored.
   */
  @Override
  public boolean equals(Object o) {

    if (o instanceof NamespaceTreeNode) {
      NamespaceTreeNode on = (NamespaceTreeNode) o;
      return _ns.equals(on.namespace());
    }
    return false;
  }

  /**
   * Resets the set, then resolves the full child list, slices it to [start, end) and wraps each
   * entry in a node that shares this node's adorner. total is the unsliced size. For example, 10
   * children with start 2 and end 5 give subList(2,5), three nodes, total 10. With end 20,
   * Math.min clips the slice to subList(2,10).
   */
  @Override
  public void contents(final long start, final long end, final TreeNodeContentsHandler ch) throws Throwable {
    this.reset();
    this.resolve(start, end, new CollectionResolveHandler<NamespaceTreeRef>() {

      @Override
      public void resolved(List<NamespaceTreeRef> nss) {

        // A null listing is reported as zero children with a null node list.
        if (nss == null) {
          ch.loaded(start, end, 0, null);
          return;
        }

        long total = nss.size();
        // Slicing is skipped when the window already covers the whole list.
        if (start > 0 || end < nss.size()) {
          nss = nss.subList((int) start, (int) Math.min(end, nss.size()));
        }

        List<arc.mf.object.tree.Node> tns = new ArrayList<arc.mf.object.tree.Node>(nss.size());
        for (NamespaceTreeRef n : nss) {
          tns.add(new NamespaceTreeNode(n, NamespaceTreeNode.this.readOnly(), _adorner));
        }

        ch.loaded(start, end, total, tns);
      }

    });
  }

  /**
   * Ignored; the handler is never called.
   */
  @Override
  public void add(arc.mf.object.tree.Node n, TreeNodeAddHandler ah) {

  }

  @Override
  public void remove(arc.mf.object.tree.Node n, TreeNodeRemoveHandler rh) {

  }

  @Override
  public String type() {
    return TYPE;
  }

  public boolean isRoot() {
    return _ns.isRoot();
  }

  @Override
  public boolean sorted() {
    return true;
  }

  /**
   * The icon variant depends on whether the namespace has an asset model.
   */
  @Override
  public Image icon() {
    if (namespace().hasModel()) {
      return MODEL_ICON_CLOSED;
    }
    return ICON_CLOSED;
  }

  @Override
  public Image openIcon() {
    if (namespace().hasModel()) {
      return MODEL_ICON_OPEN;
    }
    return ICON_OPEN;
  }

  @Override
  public String name() {
    return _ns.name();
  }

  @Override
  public String path() {
    return _ns.path();
  }

  /**
   * If resolution yields null, the handler is never called. The text is "Collection of assets:", a
   * blank line and the path, then optional description and "Model: <name>" lines.
   */
  @Override
  public void description(final TreeNodeDescriptionHandler dh) throws Throwable {
    _ns.resolveIgnoreError(new ObjectResolveHandler<Namespace>() {

      @Override
      public void resolved(Namespace ns) {
        if (ns == null) {
          return;
        }
        String d = "Collection of assets:\n\n" + NamespaceTreeNode.this.path();
        if (ns.description() != null) {
          d += "\n" + ns.description();
        }
        if (ns.model() != null) {
          d += "\nModel: " + ns.model().name();
        }
        dh.description(d);
      }
    });
  }

  /**
   * Builds a child reference from one namespace element of the list reply. The element value is
   * the child's name, which fullPath joins to this namespace's path. Absent leaf or acl attributes
   * become Fuzzy.NO, and absent proute or model attributes give null.
   */
  @Override
  protected NamespaceTreeRef instantiate(XmlDoc.Element xe) throws Throwable {

    String pr = xe.value("@proute");
    String model = xe.value("@model");

    return new NamespaceTreeRef(pr == null ? null : new ServerRoute(pr), fullPath(_ns.path(), xe.value()),
            xe.booleanValue("@leaf", false) ? Fuzzy.YES : Fuzzy.NO, xe.booleanValue("@acl", false) ? Fuzzy.YES
                    : Fuzzy.NO, model != null ? new AssetModelRef(model) : null, xe.values("app-setting"),
            xe.booleanValue("@restricted-visibility", false), xe.booleanValue("@scheduled-events", false),
            xe.longValue("@id"));
  }

  /**
   * Path of the child elements in the list reply that instantiate receives.
   */
  @Override
  protected String[] objectElementNames() {
    return new String[] { "namespace/namespace" };
  }

  @Override
  protected String referentTypeName() {
    return "Namespace";
  }

  /**
   * Requests the children of this node's namespace path and asks for app-setting names, which
   * instantiate then reads.
   */
  @Override
  protected void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count) throws Throwable {

    w.add("namespace", _ns.path());

    w.add("app-settings", true);

  }

  @Override
  protected String resolveServiceName() {

    return "asset.namespace.list";
  }

  /**
   * For example, parent "/a" and name "b" give "/a/b"; under the root path the name is returned
   * alone.
   */
  private static String fullPath(String path, String name) {
    if (Namespace.isRootPath(path)) {
      return name;
    }
    return path + "/" + name;
  }

  @Override
  public Object object() {
    return _ns;
  }

  /**
   * The returned key must be passed to unsubscribe to stop the listener.
   */
  @Override
  public Object subscribe(DynamicBoolean descend, NodeListener l) {
    return NodeEventMonitor.subscribe(this, descend, l);
  }

  @Override
  public void unsubscribe(Object key) {
    NodeEventMonitor.unsubscribe(key);
  }

  /**
   * The appended "/" stops "/ab" counting as a member of "/a". Any depth counts, so "/a/b/c" is a
   * member of "/a", while "/a" itself is not.
   */
  protected boolean isMember(NamespaceRef ns) {
    String pp = _ns.path() + "/";
    String p = ns.path();
    if (p.startsWith(pp)) {
      return true;
    }
    return false;
  }

  /**
   * Reads the boolean "exists" element from the asset.namespace.exists reply.
   */
  @Override
  protected boolean contains(XmlDoc.Element xe, NamespaceTreeRef ns) throws Throwable {
    return xe.booleanValue("exists");
  }

  @Override
  protected void containsServiceArgs(XmlStringWriter w, NamespaceTreeRef ns) throws Throwable {
    w.add("namespace", ns.path());
  }

  @Override
  protected String containsServiceName() {
    return "asset.namespace.exists";
  }

  @Override
  public boolean readOnly() {
    return false;
  }

  @Override
  public void process(SystemEvent se, NodeListener nl) throws Throwable {

    NamespaceEvent nse = (NamespaceEvent) se;
    NamespaceRef ns = nse.namespace();
    NamespaceEvent.Action action = nse.action();
    // The event id becomes the state id checked below.
    final long stateId = se.id();

    // CREATE: refresh the children flag once per event id, then report the new child at position
    // -1 with children set to YES.
    if (action.equals(NamespaceEvent.Action.CREATE)) {
      if (_stateId != stateId) {
        _children = ns.leaf().negative();
        _stateId = stateId;
      }
      final NamespaceTreeNode ctn = this;
      final NamespaceRef child = nse.child();
      if (child.resolved()) {
        nl.added(ctn, new NamespaceTreeNode(new NamespaceTreeRef(child), _readOnly, Fuzzy.YES, child.acl(), _adorner),
                -1);
      } else {
        // The child is added only if it resolves to a namespace.
        child.resolve(new ObjectResolveHandler<Namespace>() {

          @Override
          public void resolved(Namespace cn) {
            if (cn != null) {
              NamespaceRef cnr = new NamespaceRef(cn);
              nl.added(ctn, new NamespaceTreeNode(new NamespaceTreeRef(cnr), _readOnly, Fuzzy.YES, cnr.acl(), _adorner),
                      -1);
            }
          }
        }, new ServiceErrorHandler() {

          @Override
          public boolean handle(String context, String service, String args, int nbOutputs, Throwable se) {
            // Returning true treats a not-found error as handled, so a child deleted before it
            // resolves is dropped silently.
            if (ServerClient.isServerExceptionCausedBy(se, "arc.mf.modules.asset.Namespace$ExNotFound")) {
              return true;
            }
            return false;
          }
        });
      }
    } else if (action.equals(NamespaceEvent.Action.DESTROY)) {
      // DESTROY: refresh the children flag once per event id.
      if (_stateId != stateId) {
        _children = ns.leaf().negative();
        _stateId = stateId;
      }
      // The removed node is built from the child reference; equality by namespace lets the
      // listener match the existing node.
      nl.removed(this, new NamespaceTreeNode(new NamespaceTreeRef(nse.child()), _readOnly, _adorner));
      nl.changeInMembers(this);
    } else if (action.equals(NamespaceEvent.Action.MODIFY)) {
      // MODIFY applies only when the event names this node's namespace and its id is new.
      if (_stateId != stateId) {
        if (ns.equals(_ns)) {
          _ns.reset();
          _stateId = stateId;
          // Clearing the list and all three references lets the refresh calls below recreate the
          // nodes. Otherwise the show helpers would see non-null references and skip.
          // Adorner-added nodes are cleared as well, and the adorner reapplies them.
          if (_adorns != null) {
            _adorns.clear();
            _acla = null;
            _hiddenAdornment = null;
            _scheduledEventAdornment = null;
          }
          XmlDoc.Element ee = nse.element();
          Collection<String> appSettings = ee.values("app-setting");
          boolean restrictedVisibility = false;
          boolean scheduledEvents = false;
          // Missing or unreadable flags leave both values false.
          try {
            restrictedVisibility = ee.booleanValue("restricted-visibility", false);
            scheduledEvents = ee.booleanValue("scheduled-events", false);
          } catch (Throwable e) {
          }
          NamespaceTreeRef nt = new NamespaceTreeRef(nse.namespace(), null, appSettings, restrictedVisibility,
                  scheduledEvents);
          _ns = nt;
          // Each refresh may notify adornment listeners, so up to three notifications come before
          // nl.modified.
          addOrRemoveACLAdornment(nt, _adorner);
          addOrRemoveHiddenAdornment(nt, _adorner);
          addOrRemoveScheduledEventAdornment(nt, _adorner);
          nl.modified(this);
        }
      }
    } else if (action.equals(NamespaceEvent.Action.RENAME)) {
      // RENAME has three cases. If this namespace was renamed, it takes the new path and keeps its
      // other flags. If this node already has the new name, only the state id is recorded.
      // Otherwise, when NamespacePath.isDescendant(current path, new path) is false, the old
      // prefix is swapped for the new one. For example, old "/a", new "/b" and current "/a/x/y"
      // give "/b" + "/x/y" = "/b/x/y".
      if (_stateId != stateId) {
        NamespaceRef nns = nse.child();
        if (ns.equals(_ns)) {
          _ns = new NamespaceTreeRef(nns.serverRoute(), nns.path(), _ns.leaf(), _ns.acl(), null, _ns.appSettings(),
                  _ns.hasRestrictedVisibility(), _ns.hasScheduledEvents(), _ns.id());
          _stateId = stateId;
        } else if (_ns.equals(nns)) {
          _stateId = stateId;
        } else {
          String nsp = nns.path();
          if (!NamespacePath.isDescendant(_ns.path(), nsp)) {
            nsp = nsp + _ns.path().substring(ns.path().length());
            _ns = new NamespaceTreeRef(_ns.serverRoute(), nsp, _ns.leaf(), _ns.acl(), null, _ns.appSettings(),
                    _ns.hasRestrictedVisibility(), _ns.hasScheduledEvents(), _ns.id());
            _stateId = stateId;
          }
        }
      }
      // Fired for every RENAME event, including ones whose state change was skipped.
      nl.modified(this);
    } else if (action.equals(NamespaceEvent.Action.MEMBERS)) {
      nl.changeInMembers(this);
    }
  }

  /**
   * Subscribes by this namespace's path; descend decides whether deeper events are included.
   */
  @Override
  public Filter systemEventFilter(DynamicBoolean descend) {

    return new Filter("namespace", _ns.path(), descend);
  }

  @Override
  public String toString() {
    return _ns.name();
  }

  @Override
  public void discard() {
    // do nothing
  }

  /**
   * Adds without notifying listeners.
   */
  public void addAdornment(Node adornment) {
    addAdornment(adornment, false);
  }

  private void addAdornment(Node adornment, boolean fireEvents) {
    if (_adorns == null) {
      _adorns = new ArrayList<Node>(1);
    }
    _adorns.add(adornment);
    if (fireEvents) {
      notifyOfAdornmentChange();
    }
  }

  /**
   * Listeners are notified only when the node was present and fireEvents is true.
   */
  private void removeAdornment(Node adornment, boolean fireEvents) {
    if (_adorns == null) {
      return;
    }
    if (_adorns.remove(adornment)) {
      if (fireEvents) {
        notifyOfAdornmentChange();
      }
    }
  }

  /**
   * Listeners are called in registration order.
   */
  private void notifyOfAdornmentChange() {
    if (_adornmentChangeListeners != null) {
      for (AdornmentChangeListener cl : _adornmentChangeListeners) {
        cl.changeInAdornments(this);
      }
    }
  }

  @Override
  public List<Node> adornments() {
    return _adorns;
  }

  /**
   * Duplicates are kept, so a listener added twice is called twice per change.
   */
  @Override
  public void addAdornmentChangeListener(AdornmentChangeListener cl) {
    if (_adornmentChangeListeners == null) {
      _adornmentChangeListeners = new ArrayList<AdornmentChangeListener>();
    }
    _adornmentChangeListeners.add(cl);
  }

  @Override
  public void removeAdornmentChangeListener(AdornmentChangeListener cl) {
    if (_adornmentChangeListeners == null) {
      return;
    }
    _adornmentChangeListeners.remove(cl);
  }

  @Override
  public String transferableObjectType() {
    return "arc:namespace";
  }

  @Override
  public TransferableState transferableState() throws Throwable {
    return _ns.transferableState();
  }

}
