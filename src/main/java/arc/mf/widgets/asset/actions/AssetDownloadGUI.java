/*
 * Builds a download form for a list of asset references or for a namespace. It works out the total
 * content size and item count in the background, and on execute queues a download task with the
 * transfer manager. The constructor builds read-only Size and Count fields and a directory field,
 * then calls resolveSpace. That either resolves each reference asynchronously or runs one summing
 * asset query for the namespace. Both paths feed updateData, which adds to the totals on the
 * application thread and notifies listeners so the MustBeValid check runs again. The chosen
 * directory is kept in a static field that prefills later forms.
 */
package arc.mf.widgets.asset.actions;

import arc.exception.ThrowableUtil;
import arc.gui.CanInitiateAction;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.mf.client.ServerClient;
import arc.mf.client.agent.modules.asset.AssetContentKey;
import arc.mf.client.agent.modules.asset.AssetDownloadTask;
import arc.mf.client.file.LocalOSFile;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.BooleanType;
import arc.mf.dtype.FileType;
import arc.mf.dtype.StringType;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.task.AssetDownloadControls;
import arc.mf.model.service.ServiceTransform;
import arc.mf.widgets.asset.transfer.TransferManager;
import arc.mf.widgets.asset.transfer.TransferTask;
import arc.utils.DataSize;
import arc.utils.ListUtil;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Node;
import javafx.stage.Window;

public class AssetDownloadGUI extends ValidatedInterfaceComponent implements CanInitiateAction, AsynchronousAction {

    /**
     * Last download directory, shared by every instance; written by execute and setLastDir and
     * used to prefill the Directory field.
     */
    private static File 				   _lastDir;

    /**
     * Content keys of referenced assets whose content can be accessed and downloaded; created on
     * the first resolved asset in list mode and left null in namespace mode, and execute picks the
     * task type from whether it is null.
     */
    private List<AssetContentKey> 		   _ids;
    /**
     * Namespace path, set only when a namespace is given.
     */
    private String 						   _ns;
    private Field<File> 				   _location;
    private Field<Boolean> 				   _removeNamespacePrefix;
    private Field<String> 				   _sizeF;
    private Field<String> 				   _countR;
    /**
     * Running totals added to by updateData; _size is also handed to the namespace download task.
     */
    private long 						   _size;
    private long 						   _count;
    private Form 						   _f;
    /**
     * Holds the listeners registered through the MustBeValid below; send(null) tells them to check
     * validity again.
     */
    private StateChangeListenerRegistry    _sl;
    /**
     * Set by the first updateData run; until then valid() reports "Calculating space."
     */
    private boolean                        _spaceResolved;
    /**
     * Set when there is nothing selected or updateData receives a zero count; nothing clears it
     * afterwards.
     */
    private boolean                        _nothingToDownload;


    public AssetDownloadGUI(Window w, List<AssetRef> ids) throws Throwable {
        this(w, ids, null);
    }

    public AssetDownloadGUI(Window w, NamespaceRef ns) throws Throwable {
        this(w, null, ns);
    }

    /**
     * Either ids or ns may be null; non-empty ids take precedence over ns in resolveSpace, and the
     * remove-prefix field exists only when ns is given.
     */
    public AssetDownloadGUI(Window w, List<AssetRef> ids,
            NamespaceRef ns) throws Throwable {
        _f = new Form();
        _sl = new StateChangeListenerRegistry();

        _sizeF = new Field<String>("Size",
                new StringType(10),
                "The size of the content", 1, 1);
        _sizeF.setReadOnly();
        // Placeholder until updateData writes the formatted total.
        _sizeF.setValue("calculating ...");

        _countR = new Field<String>("Count",
                new StringType(10),
                "The number of items", 1, 1);
        _countR.setReadOnly();
        _countR.setValue("calculating ...");

        _location = new Field<File>("Directory",
                new FileType(true, true, true),
                "The download location", 1, 1);

        // Forwards directory changes to _sl so the validity check reruns when the user picks a
        // location.
        _location.addChangeListener(new StateChangeListener() {

            public void notifyOfChangeInState() throws Throwable {
                _sl.send(null);
            }
        });
        if(_lastDir != null){
        	_location.setValue(_lastDir);
        }
        

        _f.add(_sizeF);
        _f.add(_countR);
        _f.add(_location);

        if (ns != null) {
            _ns = ns.path();
            // Defaults to true and is passed to the namespace download task in execute.
            _removeNamespacePrefix = new Field<Boolean>(
                    "Remove collection heirarchy",
                    BooleanType.DEFAULT_TRUE_FALSE,
                    "Do not reproduce the entire namespace hierarchy.", 0, 1);
            _removeNamespacePrefix.setValue(true);
            _f.add(_removeNamespacePrefix);
        }
        // Starts the asynchronous calculation; results arrive later through updateData, so the
        // form is shown before totals are known.
        resolveSpace(ids, ns);

        final AssetDownloadGUI me = this;

        // Checks run in order (space resolution, then nothing to download, then the directory), so
        // the first message that applies is the one shown.
        addMustBeValid(new MustBeValid() {

            public boolean changed() {
                return me._f.changed();
            }

            public void addChangeListener(StateChangeListener l) {
                me._sl.add(l);

            }

            public void removeChangeListener(StateChangeListener l) {
                me._sl.remove(l);

            }

            @Override
            public Validity valid() {
                if (!me._spaceResolved) {
                    return new IsNotValid("Calculating space.");
                }
                if (me._nothingToDownload) {
                    return new IsNotValid("Nothing to download.");
                }
                return me._location.valid();
            }
        });
    }

    /**
     * With no ids and no namespace the fields are set to 0 directly and the form is marked as
     * having nothing to download, without any server call.
     */
    private void resolveSpace(List<AssetRef> ids, NamespaceRef ns) throws Throwable{
        
        if(ListUtil.isEmpty(ids) && ns == null){
      
            _sizeF.setValue("0");
            _countR.setValue("0");
            _nothingToDownload = true;
            return;
        }
        
        if (ListUtil.isEmpty(ids)) {
            resolveSpace(ns);
        } else {
            resolveSpace(ids);
        }
    }

    /**
     * Each reference resolves independently and its callback may arrive in any order. An
     * accessible asset with downloadable content adds its key and calls updateData with its size
     * and a count of 1, so totals grow one asset at a time; unresolvable references and assets
     * without content are skipped. The counter tracks outstanding references so the zero case is
     * reported only after the last one. Example: three references, two with content of 10 and 20
     * bytes, end with _size 30 and _count 2.
     */
    private void resolveSpace(List<AssetRef> ids) {

        final AtomicInteger left = new AtomicInteger(ids.size());
        for (AssetRef i : ids) {
            i.resolveInFuture()
                    .then(new FutureResult<Asset>() {
                        
                        public void result(Asset a) throws Throwable {
                            if(a != null){
    
                                if(_ids == null){
                                    _ids = new ArrayList<AssetContentKey>();
                                }
                                if(a.canAccessContent() && a.hasDownloadableContent()){
                                    _ids.add(new AssetContentKey(a.id(), a.version(),
                                            a.content().id(), false, a.name()));
        
                                    updateData(a.content().size(), 1);
                                }
                            } else {
                                // Unresolvable references are skipped, like assets without
                                // downloadable content.
                            }
                            // Once every reference is in, none with content means nothing to
                            // download.
                            if (left.decrementAndGet() == 0 && (_ids == null || _ids.isEmpty())) {
                                updateData(0, 0);
                            }
                        }
                    });
        }

    }

    /**
     * Called from future and service callbacks, so totals and fields are changed inside
     * ApplicationThread.executeWithError, while the nothing-to-download flag is set before that
     * hop. Each call adds to the running totals, marks space resolved and notifies listeners.
     * Example: calls with (1024, 1) then (2048, 1) leave _size at 3072, shown through
     * DataSize.bytesToString, and Count "2".
     */
    private void updateData(final long size, final long count) {
        if(count == 0){
            _nothingToDownload = true;
        }
        ApplicationThread.executeWithError("Asset download GUI", new ThrowableUtil.RunnableWithError() {
            
            @Override
            public void run() throws Throwable {
                _size += size;
                _count += count;
                String s = DataSize.bytesToString(_size);
                String c = String.valueOf(_count);
                _sizeF.setValue(s);
                _countR.setValue(c);
                _spaceResolved = true;
                _sl.send(null);
            }
        });
    }

    /**
     * One asset query sums content/size over assets with content that match namespace >= the given
     * path. Single quotes in the path are escaped with a backslash so the path stays inside the
     * quoted literal.
     */
    private void resolveSpace(NamespaceRef ns) throws Throwable{
        XmlStringWriter w = new XmlStringWriter();
        w.add("where", "namespace >= '" + StringUtil.escapeQuotes(ns.path(), "\\", '\'') + "' and asset has content");
        w.add("action", "sum");
        w.add("xpath", "content/size");

        AssetServices.ASSET_QUERY.call(w.document(), new ServiceTransform<Void>() {
            
            public Void transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {
                
                if(se == null){
                    updateData(0, 0);
                } else {
                    // The sum is read from the value element and the number of summed items from
                    // its nbe attribute, both defaulting to 0; an empty namespace therefore gives
                    // count 0 and marks nothing to download, as a null response does.
                    long size = se.longValue("value", 0);
                    long count = se.longValue("value/@nbe", 0);
                    
                    updateData(size, count);
                }
                return null;
            }
        }).execute();

    }

    @Override
    public Node gui() throws Throwable {
        return _f.gui();
    }

    /**
     * Remembers the directory for the next form, then picks the task. Namespace mode (_ids null)
     * downloads by path with the computed size and the remove-prefix choice; list mode downloads
     * the collected content keys. The task is handed to TransferManager, so execute returns before
     * any transfer finishes.
     */
    @Override
    public void execute(ActionListener al) throws Throwable {
        _lastDir = _location.value();
        LocalOSFile f = new LocalOSFile(_lastDir);
        
        AssetDownloadControls dc = new AssetDownloadControls();
        dc.setContext("Download from the explorer client");
        
        TransferTask t;
        if (_ids == null) {
        	 t = new AssetDownloadTask(_ns, dc, f, _size, _removeNamespacePrefix.value());
        } else {
        	 t = new AssetDownloadTask(_ids, dc, f);
        }
        TransferManager.addTask(t);
    }
    
    /**
     * Both accessors synchronize on the class.
     */
    public static synchronized void setLastDir(File d) {
        _lastDir = d;
    }

    public static synchronized File lastDir() {
        return _lastDir;
    }
}
