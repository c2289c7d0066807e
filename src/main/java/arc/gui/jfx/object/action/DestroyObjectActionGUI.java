/*
 * Confirmation panel for destroying a list of objects, which is also the action that destroys
 * them. The constructor puts a stop icon beside a scrollable message giving the count, the type
 * and each object's id. When preconditions are given, it adds a bordered StatusArea, runs an
 * ActionPreconditionInterface that reports into it, and registers that interface with
 * addMustBeValid. execute then destroys each referent through ObjectRef.executeForAll and reports
 * success or failure to the listener.
 */
package arc.gui.jfx.object.action;

import arc.gui.ValidatedInterfaceComponent;
import arc.gui.image.StandardImages;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.message.StatusArea;
import arc.gui.jfx.widget.image.PictureFrame;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ActionPreconditionInterface;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.event.SystemEventChannel;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.MultiObjectOperationHandler;
import arc.mf.object.ObjectOperation;
import arc.mf.object.ObjectRef;
import arc.utils.ListUtil;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class DestroyObjectActionGUI<T extends CanBeDestroyed> extends 
                                                         ValidatedInterfaceComponent implements AsynchronousAction {
    
    private Node _gui;

    /**
     * The same list the constructor received, used both for the message and by execute.
     */
    private List<ObjectRef<T>> _os;
    
    public DestroyObjectActionGUI(List<ObjectRef<T>> os, 
                                  List<ActionPrecondition> ps) throws Throwable {
        
        _os = os;
        
        // For three references to documents this reads "Confirm destruction of 3 document(s):"; an
        // empty list fails in referentTypeName, since List.get(0) throws on it.
        Text t1 = new Text("Confirm destruction of " + os.size() + " " + referentTypeName(os, true) + ":\n");
        t1.setFont(Font.font(null, FontWeight.BOLD, 11));
        
        Text t2 = new Text(objects(os));
        t2.setFont(Font.font(11));
        
        TextFlow msg = new TextFlow(t1, t2);
        
        // The row is 320 wide and capped at 160 high, so a long id list scrolls inside the
        // 120-high scroll pane instead of growing the panel.
        HBox mc = new HBox(10);
        mc.setPrefWidth(320);
        mc.setMaxHeight(160);
        
        PictureFrame pf  = new PictureFrame(StandardImages.STOP, 32, 32);
        pf.setMinWidth(32);
        pf.setMaxWidth(32);
        mc.getChildren().add(pf);
        
        ScrollPane ssp = new ScrollPane(msg);
        InsetUtil.setPaddingRight(ssp, 5);
        InsetUtil.setPaddingLeft(ssp, 5);
        InsetUtil.setPaddingTop(ssp, 1);
        InsetUtil.setPaddingBottom(ssp, 1);
        ssp.setPrefHeight(120);
        mc.getChildren().add(ssp);
        
        
        // With no preconditions the panel is only the message row, and nothing is registered for
        // validation.
        if (ListUtil.isEmpty(ps)) {
            
            _gui = mc;
            
        } else {
            
            VBox vs = new VBox();
            vs.setSpacing(10);
            InsetUtil.setMargin(vs, 10);
            vs.getChildren().add(mc);
            
            StatusArea sa = new StatusArea();
            
            BorderStroke bs = new BorderStroke(NiceColours.GREY_DDD, 
                                               BorderStrokeStyle.SOLID, 
                                               new CornerRadii(0),
                                               BorderStroke.THIN);
            sa.setBorder(new Border(bs));
            
            vs.getChildren().add(sa);
            
            // The status area is passed in so the precondition results are shown under the
            // message; addMustBeValid then links this component's validity to pci.
            ActionPreconditionInterface pci = new ActionPreconditionInterface(sa, ps);
            pci.execute();

            addMustBeValid(pci);
            
            _gui = vs;
        }
        
    }

    /**
     * Uses only the first reference's type name, lower-cased, adding "(s)" when there is more than
     * one and makePlural is set; for example, two folders give "folder(s)".
     */
    private static <T> String referentTypeName(List<ObjectRef<T>> os, boolean makePlural) {
        
        String tn = os.get(0).referentTypeName().toLowerCase();
        if (os.size()>1 && makePlural) {
            tn = tn + "(s)";
        }

        return tn;
    }
    
    /**
     * Puts each id on its own tab-indented line, so ids a and b give "\ta\n\tb".
     */
    private static <T> String objects(List<ObjectRef<T>> os) {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<os.size();i++) {
            if (i>0) {
                sb.append("\n");
            }
            sb.append("\t"+os.get(i).idToString());
        }
        return sb.toString();
    }


    
    @Override
    public Node gui() {
        return _gui;
    }

    /**
     * executeForAll runs the destroy operation for each reference and then calls the handler once
     * with the results.
     */
    public void execute(final ActionListener l) throws Throwable {
        
        ObjectRef.executeForAll(_os, new ObjectOperation<T>() {

            @Override
            public void execute(ObjectRef<T> o, ActionListener al) throws Throwable {
                o.referent().destroy(al);
            }}, new MultiObjectOperationHandler<T>() {

                @Override
                public void executed(List<T> os) throws Throwable {
                    // A null result list counts as failure: the system event channel is told to
                    // check now and the listener gets false. Any other list reports true.
                    if (os==null) { SystemEventChannel.checkNow(); l.executed(false); } else { l.executed(true); }
                }});
    }
    
}
