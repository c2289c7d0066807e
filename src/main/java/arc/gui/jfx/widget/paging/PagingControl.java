/*
 * Builds a horizontal paging bar with first, previous, next and last image buttons, an optional
 * page-number box and an optional PagingStatus text showing the item range. Callers push the
 * current item offset and total through setOffset or setTotal; doSetOffset then enables or
 * disables each control, fills the page box and updates the status. Clicks and page-number edits
 * call setBusy to lock the bar and then pass a page-aligned item offset to every PagingListener
 * added. The listener is expected to load that page and call setOffset or setNotBusy, which
 * unlocks the bar again. The status-related methods need the page box to have been shown, because
 * only then is a PagingStatus created.
 */
package arc.gui.jfx.widget.paging;

import arc.exception.ThrowableUtil;
import arc.gui.image.ResourceImage;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.input.NumberBox;
import arc.gui.jfx.widget.input.NumericInput;
import arc.gui.jfx.widget.input.NumericInputChangeListener;
import arc.gui.jfx.widget.menu.ContextMenuUtil;
import arc.gui.jfx.widget.tip.ToolTip;
import arc.gui.jfx.widget.tip.ToolTipHandler;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.gui.menu.Menu;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.StringUtil;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;

public class PagingControl extends HBox {

    /**
     * Each size sets the icon pixel size and the fixed bar height; MEDIUM and LARGE share 16px
     * icons, and LARGE is 2px taller.
     */
    public static enum Size {
        SMALL, MEDIUM, LARGE;
        public int iconSize() {
            switch(this) {
            case SMALL: return 12;
            case MEDIUM: return 16;
            case LARGE: return 16;
            default:
                return 16;
            }
        }
        public int controlHeight() {
            switch(this) {
            case SMALL: return 20;
            case MEDIUM: return 22;
            case LARGE: return 24;
            default:
                return 24;
            }
        }
    }

    public final static int DEFAULT_HEIGHT = 22;

    /**
     * An image button that is loaded once at a square size and swaps between its off and hover
     * images as the pointer enters and leaves.
     */
    protected static class PagingImage extends ImageView {

        public PagingImage(String offUrl, String onUrl, int size) {
            final Image off = new ResourceImage(offUrl, size, size).image();
            final Image on = new ResourceImage(onUrl, size, size).image();
            setImage(off);
            setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    PagingImage.this.setImage(on);
                }

            });

            setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    PagingImage.this.setImage(off);
                }
            });
        }
    }

    /**
     * _gotoFirst and _gotoLast stay null when showGotos is false, and _nb stays null when showNb
     * is false, so every use checks them first; _prev and _next are always built by
     * createControls.
     */
    private PagingImage  _gotoFirst;
    private PagingImage  _prev;
    private NumberBox _nb;
    private PagingImage _next;
    private PagingImage _gotoLast;

    /**
     * _offset is the raw item offset as last given to doSetOffset and is not rounded to a page
     * start; _maxPage is the zero-based last page index derived from _total.
     */
    private long _offset;
    private long _total;
    private long _maxPage;
    protected int _pageSize;

    /**
     * _status stays null when the page box is hidden, and every results method then throws
     * AssertionError.
     */
    private PagingStatus _status;
    /**
     * Holds the tooltip captured from the install callback so removeResultsToolTip can take it off
     * again.
     */
    private Tooltip      _statusTooltip;

    public PagingControl(int pageSize) {
        this(pageSize, Size.MEDIUM, true, true, true);
    }

    /**
     * pageSize divides offsets in doSetOffset and pageOffset, so it must be nonzero.
     */
    public PagingControl(final int pageSize, Size size, boolean showGotos, boolean showNb, boolean fullWidth) {

        _pageSize = pageSize;
        _offset = 0;

        final int iconSize = size.iconSize();

        Region w = createControls(iconSize, showGotos, showNb, fullWidth);

        // The status indicator is created only with the page box, so showNb also decides whether
        // the setResults* methods can be used.
        if(showNb) {
            HBox hp = new HBox();
            hp.setAlignment(Pos.CENTER_LEFT);
            hp.getChildren().add(w);

            _status = new PagingStatus();
            InsetUtil.setMarginLeft(_status, 20);
            _status.setPageSize(pageSize);
            hp.setAlignment(Pos.CENTER_RIGHT);
            hp.getChildren().add(_status);
            w = hp;
        } else {
            _status = null;
        }
        InsetUtil.setMarginLeft(w, 2);
        InsetUtil.setMarginRight(w, 2);
        getChildren().add(w);

        // Pinning preferred, minimum and maximum height fixes the bar at the chosen size's height.
        setPrefHeight(size.controlHeight());
        setMaxHeight(size.controlHeight());
        setMinHeight(size.controlHeight());

    }


    /**
     * A null menu is ignored; otherwise a secondary-button press on the status opens the converted
     * menu at the pointer's screen position, and each call replaces the previous press handler.
     */
    public void setResultsContextMenu(Menu m) {
        if(_status!=null) {
            if(m!=null) {
                final ContextMenu cm = ContextMenuUtil.convert(m);
                _status.setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        if(event.isSecondaryButtonDown()) {
                            cm.show(_status, event.getScreenX(), event.getScreenY());
                        }
                    }
                });
            }
        } else {
            throw new AssertionError("Paging control has no status indicator - cannot enable menu");
        }
    }
    /**
     * Enhanced Tooltip for the status field
     */
    public void setResultsToolTip(String tip) {
        // Blank or null tips are ignored, and the tooltip is kept through the create callback so
        // it can be removed later.
        if(_status!=null) {
           if(StringUtil.isEmptyOrNullOrWhitespace(tip)) {
               return;
           }
           TooltipUtil.install(_status, tip, new TooltipUtil.TooltipCreateListener() {

            @Override
            public void created(Tooltip t) {
                _statusTooltip = t;
            }
        });

        } else {
            throw new AssertionError("Paging control has no status indicator - cannot set tool tip");
        }
    }

    /**
     * Create full tool tip
     */
    public void setResultsToolTip(ToolTip<Object> tt) throws Throwable {
        // A null ToolTip is ignored; the tooltip is installed only once generate hands back the
        // tip node through setTip.
        if(_status!=null) {
            if(tt==null) {
                return;
            }
            tt.generate("Paging", new ToolTipHandler() {

                @Override
                public void setTip(Node tip) {
                    TooltipUtil.install(_status, tip, new TooltipUtil.TooltipCreateListener() {
                        @Override
                        public void created(Tooltip t) {
                            _statusTooltip = t;
                        }
                    });
                }
            });
        } else {
            throw new AssertionError("Paging control has no status indicator - cannot set tool tip");
        }
    }

    /**
     * Same as the one-argument form but with explicit show and hide delays; tt must not be null
     * here.
     */
    public void setResultsToolTip(ToolTip<Object> tt, final int showDelay, final int hideDelay) throws Throwable {
        if(_status!=null) {
            tt.generate("Paging", new ToolTipHandler() {
                @Override
                public void setTip(Node tip) {
                    TooltipUtil.install(_status, tip, showDelay, hideDelay, new TooltipUtil.TooltipCreateListener() {
                        @Override
                        public void created(Tooltip t) {
                            _statusTooltip = t;
                        }
                    });
                }

            });
        } else {
            throw new AssertionError("Paging control has no status indicator - cannot set tool tip");
        }
    }

    /**
     * For use after setResultsToolTip has been called
     */
    public void removeResultsToolTip() {
        // This does nothing when no tooltip has been captured yet.
        if(_status!=null) {
            if(_statusTooltip==null) {
                return;
            }
            TooltipUtil.uninstall(_status, _statusTooltip);
        } else {
            throw new AssertionError("Paging control has no status indicator - cannot set tool tip");
        }
    }


    public void makeResultsDropTarget(DropHandler dh) {
        if(_status==null) {
            throw new AssertionError("Paging control has no status indicator - cannot enable drop");
        }
    }

    /**
     * Builds the row in the order first, previous, page box, next, last; every control starts
     * disabled until doSetOffset decides what can move.
     */
    private Region createControls(final int iconSize, boolean showGotos, boolean showNb, boolean fullWidth) {

        // Can be over-ridden
        if(showNb) {
            // Showing the page box turns fullWidth off, so the width-100 layout and the fullWidth
            // alignments apply only when there is no page box.
            fullWidth=false;
        }

        HBox hp = new HBox();
        hp.setAlignment(Pos.CENTER);
        LayoutUtil.isHeight100(hp);
        if(fullWidth) {
            LayoutUtil.isWidth100(hp);
        }

        if(showGotos) {
            _gotoFirst = new PagingImage(
                    "/resources/images/GoToFirst.png",
                    "/resources/images/GoToFirstHover.png",
                    iconSize);
            _gotoFirst.setDisable(true);
            hp.getChildren().add(_gotoFirst);
            hp.setSpacing(2);
        }  else {
            _gotoFirst = null;
        }
        _prev = new PagingImage(
                "/resources/images/Prev.png",
                "/resources/images/PrevHover.png",
                iconSize);
        _prev.setDisable(true);
        hp.getChildren().add(_prev);
        hp.setSpacing(2);

        if(showNb) {
            if(fullWidth) {
                hp.setAlignment(Pos.CENTER);
            }
            // The unsigned-integer box is three icons wide, uses a font 4 points smaller than the
            // icon, and stays disabled until there is somewhere to move.
            _nb = new NumberBox(NumberBox.Format.UNSIGNED_INTEGER);
            hp.getChildren().add(_nb);
            Border b = new Border(new BorderStroke(NiceColours.GREY_BBB,
                                                   BorderStrokeStyle.DOTTED,
                                                   new CornerRadii(0),
                                                   BorderStroke.THIN));
            _nb.setBorder(b);
            _nb.setPrefWidth(3*iconSize);
            _nb.setPrefHeight(iconSize);
            _nb.setFont(Font.font("courier", iconSize-4));
            _nb.setEnabled(false);
        } else {
            _nb = null;
        }

        if(fullWidth) {
            hp.setAlignment(Pos.CENTER_RIGHT);
        }

        _next = new PagingImage(
                "/resources/images/Next.png",
                "/resources/images/NextHover.png",
                iconSize);
        _next.setDisable(true);

        hp.getChildren().add(_next);

        if(showGotos) {
            _gotoLast = new PagingImage(
                    "/resources/images/GoToLast.png",
                    "/resources/images/GoToLastHover.png",
                    iconSize);
            _gotoLast.setDisable(true);
            hp.getChildren().add(_gotoLast);
        }
        return hp;
    }

    public int pageSize() {
        return _pageSize;
    }

    /**
     * Reapplying the stored offset and total recomputes the buttons, page number and status text
     * under the new size.
     */
    public void setPageSize(int size) {
        _pageSize = size;
        if(_status!=null) {
            _status.setPageSize(size);
        }
        setOffset(_offset, _total);
    }

    public long offset() {
        return _offset;
    }

    /**
     * Stores the offset only; nothing on screen is refreshed.
     */
    protected void setOffset(long offset) {
        _offset = offset;
    }

    /**
     * Subclasses can swap in their own controls, but addPagingListener attaches handlers only to
     * the controls present when it is called.
     */
    protected void setPrev(PagingImage prev) {
        _prev = prev;
    }

    protected void setNext(PagingImage next) {
        _next = next;
    }

    protected void setPagingStatus(PagingStatus status) {
        _status = status;
    }

    public long total() {
        return _total;
    }

    public void setTotal(long total) {
        setTotal(total, true);
    }

    /**
     * Keeps the current offset and refreshes everything against the new total.
     */
    public void setTotal(long total, boolean complete) {
        setOffset(_offset, total, complete);
    }

    public void setOffset(final long pos, final long total) {
        setOffset(pos, total, true);
    }

    /**
     * The whole refresh is handed to ApplicationThread.execute as a single Runnable, so every
     * control is updated together on the UI thread.
     */
    public void setOffset(final long pos, final long total, final boolean complete) {
        // Update all the items in a single operation using the
        // UI thread
        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {
                doSetOffset(pos, total, complete);
            }
        });
    }

    /**
     * Example with page size 10, pos 25 and total 42: page is 2, so back controls are enabled;
     * 42-25=17 is more than 10, so forward controls are enabled; _maxPage is 41/10=4; the box
     * shows 3 with the tooltip "Page 3 of 5".
     */
    public void doSetOffset(final long pos, long total, boolean complete) {

        if(total<0) {
            total = 0;
        }

        long page = pos / _pageSize;
        boolean canMove=false;
        // Page 0 has nothing before it, so first and previous are disabled.
        if(page==0) {
            if(_gotoFirst!=null) {
                _gotoFirst.setDisable(true);
            }
            _prev.setDisable(true);
        } else {
            if(_gotoFirst!=null) {
                _gotoFirst.setDisable(false);
            }
            _prev.setDisable(false);
            canMove=true;
        }

        // When the items from pos to the end fit in one page, there is no next page.
        if((total-pos)<=_pageSize) {
            if(_gotoLast!=null) {
                _gotoLast.setDisable(true);
            }
            _next.setDisable(true);
        } else {
            _next.setDisable(false);
            if(_gotoLast!=null) {
                _gotoLast.setDisable(false);
            }
            canMove=true;
        }
        _offset = pos;
        _total = total;

        // With total 0 this gives -1/10, which Java truncates to 0, so lastPage stays 0 rather
        // than going negative.
        _maxPage = (total-1) / _pageSize;
        if(_nb!=null) {
            // The page box is editable only if at least one direction is open; a single-page
            // result leaves it disabled.
            _nb.setEnabled(canMove);
            if(total>0) {
                _nb.setValue(page+1);
                Tooltip.install(_nb,  new Tooltip("Page " + (page+1) + " of " + (_maxPage+1)));
            } else {
                _nb.setValue(null);
            }
        }
        if(_status!=null) {
            _status.setOffset(pos, total, complete);
        }
    }

    public void resetToZero() {
        setOffset(0, 0);
    }

    /**
     * The last 0 based page number within the paging sequence.
     */
    public long lastPage() {
        return _maxPage;
    }

    /**
     * For example, _maxPage 4 with page size 10 gives 40.
     */
    public long lastPageOffset() {
        return _maxPage * _pageSize;
    }

    public void setBusy() {
        setBusy("Loading..");
    }

    /**
     * Locks every navigation control and shows the busy state until setOffset or setNotBusy
     * recomputes them; every click handler calls this before notifying the listener.
     */
    public void setBusy(String msg) {
        if(_gotoFirst!=null) {
            _gotoFirst.setDisable(true);
        }
        _prev.setDisable(true);
        if(_nb!=null) {
            _nb.setEnabled(false);
        }
        _next.setDisable(true);
        if(_gotoLast!=null) {
            _gotoLast.setDisable(true);
        }
        if(_status!=null) {
            _status.setBusy(msg);
        }
    }

    /**
     * Unlocks by rerunning the normal refresh with the stored offset and total.
     */
    public void setNotBusy() {
        setOffset(_offset, _total);
    }

    /**
     * Like setBusy, but it also clears the page box and shows msg as the status text.
     */
    public void disable(String msg) {
        if(_gotoFirst!=null) {
            _gotoFirst.setDisable(true);
        }
        _prev.setDisable(true);
        if(_nb!=null) {
            _nb.setValue(null);
            _nb.setEnabled(false);
        }
        _next.setDisable(true);
        if(_gotoLast!=null) {
            _gotoLast.setDisable(true);
        }
        if(_status!=null) {
            _status.setMessage(msg);
        }
    }

    /**
     * Rounds down to the start of the page, for example offset 25 with page size 10 gives 20.
     */
    private long pageOffset(long offset) {
        long page = offset / _pageSize;
        return (page*_pageSize);
    }

    private long currentPageOffset() {
        return pageOffset(_offset);
    }

    /**
     * Each call adds another set of handlers, so every listener added receives every navigation.
     * Disabled controls receive no mouse events, so a button fires only when doSetOffset has
     * enabled it. Errors thrown by the listener are passed to ThrowableUtil.runWithError.
     */
    public void addPagingListener(final PagingListener l) {
        if(_gotoFirst!=null) {
            _gotoFirst.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    ThrowableUtil.runWithError("Paging goto first mouse event", new ThrowableUtil.RunnableWithError() {
                        @Override
                        public void run() throws Throwable {
                            setBusy();
                            l.gotoOffset(0);
                        }
                    });
                }
            });
        }
        _prev.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ThrowableUtil.runWithError("Paging goto prev mouse event", new ThrowableUtil.RunnableWithError() {
                    @Override
                    public void run() throws Throwable {
                        setBusy();
                        // Moves from the start of the current page, so offset 25 with page size 10
                        // requests 10.
                        l.gotoOffset(currentPageOffset() - _pageSize);
                    }
                });
            }
        });
        if(_nb!=null) {
            _nb.addChangeListener(new NumericInputChangeListener() {
                @Override
                public void changed(NumericInput nb) {
                    ThrowableUtil.runWithError("Number box", new ThrowableUtil.RunnableWithError() {
                        @Override
                        public void run() throws Throwable {
                            // An empty box means page 1, and values outside 1..maxPage+1 are
                            // clamped and written back; for example, 9 with _maxPage 4 becomes 5
                            // and requests offset 40.
                            Long p = _nb.longValue();
                            if(p==null) { // Assume first page
                                p = 1l;
                            } else if(p<1) {
                                p=1l;
                                _nb.setValue(p.longValue());
                            } else if(p>_maxPage+1) {
                                p=_maxPage+1;
                                _nb.setValue(p.longValue());
                            }
                            setBusy();
                            l.gotoOffset((p-1)*_pageSize);
                        }
                    });
                }
            });
        }
        _next.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ThrowableUtil.runWithError("Number goto next mouse event", new ThrowableUtil.RunnableWithError() {
                    @Override
                    public void run() throws Throwable {
                        setBusy();
                        // Offset 25 with page size 10 requests 30.
                        l.gotoOffset(currentPageOffset() + _pageSize);
                    }
                });
            }
        });
        if(_gotoLast!=null) {
            _gotoLast.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    ThrowableUtil.runWithError("Number goto lasr mouse event", new ThrowableUtil.RunnableWithError() {
                        @Override
                        public void run() throws Throwable {
                            setBusy();
                            // Requests the start of the page holding the last item: total 42 with
                            // page size 10 gives 41/10*10=40.
                            l.gotoOffset(pageOffset(_total - 1));
                        }
                    });
                }
            });
        }
    }

}
