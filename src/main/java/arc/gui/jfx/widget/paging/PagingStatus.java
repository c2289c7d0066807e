/*
 * Shows the paging range text, or a busy icon, in a label nested inside two stack panes. setOffset
 * turns an offset and a total into a one-based range such as "21..30 / 42", with a trailing "+"
 * when the total is not yet complete. setMessage and setBusy change the label through
 * ApplicationThread.execute. setPageSize must be called with a nonzero size before setOffset,
 * because offsets are divided by it.
 */
package arc.gui.jfx.widget.paging;

import arc.gui.image.StandardImages;
import arc.gui.jfx.widget.util.TextUtil;
import arc.mf.desktop.ui.util.ApplicationThread;

import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * This widget contains an icon and a message.
 */
public class PagingStatus extends StackPane {


    public static final String DRAG_TOOL_TIP = "These results can be dragged and dropped elsewhere";
    private StackPane _ip;
    private Label _info = new Label();
    private int _pageSize;
    private StackPane _ap;
    /**
     * A font size of 0 means none was given, and the label font is changed only when it is
     * nonzero.
     */
    private int  _fontSize;

    public PagingStatus(int fontSize) {
        this();
        _fontSize = fontSize;
    }

    public PagingStatus() {

        _ip  = new StackPane();

        _ip.getChildren().add(_info);

        _ap = new StackPane();
        _ap.getChildren().add(_ip);

        getChildren().add(_ap);
    }



    public void setPageSize(int pageSize) {
        _pageSize = pageSize;
    }

    /**
     * With page size 10, offset 25 and total 42 the text is "21..30 / 42"; offset 40 gives
     * "41..50", which is capped to "41..42 / 42".
     */
    public void setOffset(long offset, long total, boolean complete) {
        if(total==0) {
            setMessage("");
        } else {
            String msg;
            // A page size of 1 shows only the one-based item number, for example offset 4 gives "5
            // / 42".
            if(_pageSize==1) {
                msg = pageOffset(offset) + " / " + total + (complete ? "" : "+");
            } else {
                long end = pageOffset(offset)+_pageSize-1;
                if(end>total) {
                    end = total;
                }
                msg = (pageOffset(offset)) + ".." + end + " / " + total;
                if(!complete) {
                    msg += "+";
                }
            }
            setMessage(msg);
            if(_fontSize!=0) {
                TextUtil.setFontSize(_info, _fontSize);
            }
        }
    }

    /**
     * Only the graphic changes to a fresh copy of the busy image; the text stays as it was.
     */
    public void setBusy(String msg) {
        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {
                _info.setGraphic(StandardImages.BUSY.copy().nodeCopy());
            }
        });
    }



    /**
     * Clearing the graphic removes any busy icon that setBusy left behind.
     */
    public void setMessage(final String msg) {
        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {
                _info.setText(msg);
                _info.setGraphic(null);
            }
        });
    }

    /**
     * Unlike PagingControl.pageOffset, this returns the page start counted from 1.
     */
    private long pageOffset(long offset) {
        long page = offset / _pageSize;
        return (page*_pageSize) +1;
    }

}
