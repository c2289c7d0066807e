/*
 * Builds a dialog that asks the user to confirm destroying every asset matched by a query and then
 * starts that destroy on the server. The constructor builds three form fields and at once sends an
 * asynchronous count query; its reply goes through updateData, which fills in the count on the
 * application thread. Changes to either boolean field are forwarded through one listener registry,
 * so the dialog's validity is re-evaluated whenever the user toggles them. When the dialog's
 * button runs, execute sends the query to the server with the "asset.destroy" action and opens a
 * progress monitor only if the server returns a pipe id.
 */
package arc.mf.widgets.asset.query;

import arc.exception.ThrowableUtil;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.dialog.DialogProperties;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.image.StandardImages;
import arc.gui.jfx.widget.dialog.Dialog;
import arc.gui.jfx.widget.image.PictureFrame;
import arc.gui.jfx.widget.util.WindowProvider;
import arc.mf.client.ServerClient;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.BooleanType;
import arc.mf.dtype.StringType;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.messages.AssetQueryPipeMessage;
import arc.mf.model.service.ServiceTransform;
import arc.mf.object.BackgroundObjectMessageResponse;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.stage.Window;

public class AssetResultDestroyGUI extends ValidatedInterfaceComponent implements AsynchronousAction {

    public static final int WIDTH  = 380;
    public static final int HEIGHT = 150;
    /**
     * Read-only field that shows the asset count, or a placeholder text until the count query
     * replies.
     */
    private Field<String> _countR;
    private Field<Boolean> _stopOnError;
    private Field<Boolean> _really;
    /**
     * Running total of counts passed to updateData; it is only changed on the application thread
     * and is the expected total given to the progress monitor.
     */
    private long _count; // Accumulate ...
    private HBox _gui;
    private String _where;
    /**
     * Set when the count query reports zero; until that reply arrives it stays false, so the
     * confirm box alone decides validity.
     */
    private boolean _nothingToDestroy;

    /**
     * Shared by both field listeners and the validity check below, so any listener added through
     * the check hears every change to either field.
     */
    private StateChangeListenerRegistry _sl = new StateChangeListenerRegistry();
    
    
    public AssetResultDestroyGUI(Window w, String where) throws Throwable {
        _where = where;
        _countR = new Field<String>("Assets to be destroyed",
                                    new StringType(10),
                                    "The number of items", 1, 1);
        _countR.setReadOnly();
        // Replaced by the number once resolveCount's reply is handled.
        _countR.setValue("calculating ...");
        _stopOnError =  new Field<Boolean>(
                "Stop on error",
                 BooleanType.DEFAULT_TRUE_FALSE,
                "Stop if an error is encounter", 
                0,
                1);
        
        // Forwards each change of this field to the shared registry, so the dialog re-checks
        // validity.
        _stopOnError.addChangeListener(new StateChangeListener(){

            public void notifyOfChangeInState() throws Throwable {
                _sl.send(null);
            }
        });
        
        _stopOnError.setValue(true);
        
        _really = new Field<Boolean>("This cannot be undone. Proceed?", 
                                    BooleanType.DEFAULT_TRUE_FALSE,
                                    "This cannot be undone", 1, 1);
        
        _really.addChangeListener(new StateChangeListener(){

            public void notifyOfChangeInState() throws Throwable {
                _sl.send(null);
            }
        });
        
        Form f = new Form();
        f.add(_countR);
        f.add(_stopOnError);
        f.add(_really);
        
        // Starts the count query asynchronously; the constructor returns before the count is
        // known.
        resolveCount(_where);
        PictureFrame pf = new PictureFrame(StandardImages.STOP, 32, 32);
        _gui = new HBox(10);
        _gui.getChildren().addAll(pf, f.gui());
         
        // Links this component's validity to the form: change listeners go to the shared registry,
        // and valid() blocks the action when there is nothing to destroy or the confirm box is not
        // set to true.
        addMustBeValid(new MustBeValid() {

            @Override
            public boolean changed() {
                return f.changed();
            }

            @Override
            public void addChangeListener(StateChangeListener listener) {
                _sl.add(listener);
                
            }

            @Override
            public void removeChangeListener(StateChangeListener listener) {
                _sl.remove(listener);
                
            }

            @Override
            public Validity valid() {
                
                if (_nothingToDestroy) {
                    return new IsNotValid("Nothing to download.");
                }
                Boolean confirm = _really.value();
                // A null value, meaning not yet chosen, counts as not confirmed, just like false.
                if (confirm != null && confirm) {
                    return IsValid.INSTANCE;
                }
                return new IsNotValid("You must confirm.");
            }
            
        });
       
    }
    
    public Node gui() throws Throwable {
        return _gui;
    }

    public void execute(final ActionListener l) throws Throwable {
        
        
        final XmlStringWriter w = new XmlStringWriter();
        // The query in _where is sent to the server along with the "asset.destroy" action and an
        // empty argument document.
        final AssetQueryPipeMessage msg = new AssetQueryPipeMessage(_where, "asset.destroy", w.document());
        Boolean soe = _stopOnError.value();
        // An unset "Stop on error" value is sent as false.
        msg.setStopOnError(soe == null ? false : soe);
        msg.send(new BackgroundObjectMessageResponse(){

            @Override
            public void responded(final Long id) throws Throwable {
                // The monitor opens only when the server returned a pipe id. It is created on the
                // application thread, with _count as the expected total. Without an id nothing
                // started, so failure is reported and the dialog stays open.
                if (id != null) {
                    ApplicationThread.execute(new Runnable(){

                        @Override
                        public void run() {
                            new AssetQueryPipeMonitorDialog(id,null,"Asset Destroy","destroying",_count).show();
                            
                        }});
                }
                // Tells the dialog whether the action started; the listener gets false when no
                // pipe id came back.
                l.executed(id != null);
                
               
            }});
    }
    
    /**
     * Asks the asset query service for the number of assets that match where, using the "count"
     * action, and passes the number to updateData.
     */
    private void resolveCount(String where) throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        w.add("where", where);
        w.add("action", "count");
       
        AssetServices.ASSET_QUERY.call(w.document(), new ServiceTransform<Void>() {

            @Override
            public Void transform(XmlDoc.Element se, List<ServerClient.Output> outputs)
                    throws Throwable {

                // A missing reply element is treated as a count of zero, which also marks the
                // dialog as having nothing to destroy.
                if (se == null) {
                    updateData(0);
                    return null;
                }
               // Reads the "value" child of the reply as a long, defaulting to 0 when it is
               // absent.
               long count = se.longValue("value",0L);
               updateData(count);
               return null;
            }}).execute();

     
    }
 

    
    /**
     * The zero flag is set on the calling thread, but the total and the field text are updated on
     * the application thread because they touch the JavaFX form. Any error in that update is
     * reported under the given title.
     */
    private void updateData(final long count) {
       if (count == 0) {
           _nothingToDestroy = true;
       }
       
       ApplicationThread.executeWithError("Asset result set destroy - count assets", new ThrowableUtil.RunnableWithError() {

        public void run() throws Throwable {
            
            // Adds this count to any earlier one; with a single reply of 42, _count goes from 0 to
            // 42 and the field shows "42".
            _count += count;
            String c = String.valueOf(_count); 
            _countR.setValue(c);      
        }});
       
    }
    
    /**
     * Creates the component, which starts the count, then posts a dialog of fixed size whose main
     * button runs execute on it. A null provider leaves the dialog without an owner window.
     */
    public static void display(WindowProvider wp, String where) throws Throwable {
        Window w = (wp==null ? null : wp.window());
        final AssetResultDestroyGUI ard = new AssetResultDestroyGUI(w, where);
        DialogProperties dp = new DialogProperties("Destroy assets", ard);
        dp.setOwner(w);
        dp.setSize(WIDTH, HEIGHT);
        dp.setCancelLabel("Cancel");
        dp.setButtonLabel("Destroy assets");
        dp.setButtonAction(new AsynchronousAction(){

			@Override
			public void execute(ActionListener l) throws Throwable {
				ard.execute(l);
			}});
        
        Dialog.postDialog(dp);
        
    }
}
