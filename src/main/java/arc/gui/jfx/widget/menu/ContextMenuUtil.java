/*
 * Converts menu models into JavaFX context menus and shows them at a click point once the menu is
 * supplied asynchronously. show() consumes the click event, sets a class-wide flag so further
 * clicks are ignored while one request is pending, and returns a future that the caller completes
 * with the menu. If no menu arrives within one second, a "loading menu" placeholder with a cancel
 * item opens at the click point. A delivered menu is converted into that placeholder or into a new
 * menu. A null result, an error or cancelling closes the placeholder, and each of these paths
 * clears the flag.
 */
package arc.gui.jfx.widget.menu;

import arc.exception.ThrowableUtil;
import arc.gui.image.StandardImages;
import arc.gui.menu.ActionEntry;
import arc.gui.menu.Entry;
import arc.gui.menu.Menu;
import arc.gui.menu.Separator;
import arc.mf.client.future.FutureGuiResult;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.Action;
import arc.mf.desktop.ui.util.ApplicationThread;

import java.util.Timer;
import java.util.TimerTask;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Window;

public class ContextMenuUtil {

    /**
     * Shared by every show() call: set when a request starts and cleared by its result, its error
     * or its cancel item; while set, show() returns IGNORE_EVENT.
     */
    static boolean _menuInProgress;

    /**
     * Returned when show() declines a click; completing it with a menu does nothing, so callers
     * can treat every return value alike.
     */
    public static final FutureResult<Menu> IGNORE_EVENT = new FutureResult<Menu>() {

        @Override
        public void result(Menu r) throws Throwable {
            // Ignore
        }
    };

    /**
     * Returns a new menu; it stays empty when m has no entries.
     */
    public static ContextMenu convert(final Menu m) {

        ContextMenu out = new ContextMenu();
        convert(out, m);
        return out;
    }

    /**
     * Appends one item per entry to out without clearing it first, so callers that reuse a menu
     * must empty it themselves; m must not be null.
     */
    public static void convert(final ContextMenu out, final Menu m) {

        if (!m.hasEntries()) {
            return;
        }
        ObservableList<MenuItem> items = out.getItems();
        for (final Entry e : m.entries()) {
            if (isSeparator(e)) {
                items.add(new SeparatorMenuItem());
                continue;
            }
            MenuItem i = new MenuItem();

            // An entry's own widget takes precedence; otherwise its label is shown as centred
            // 12-point text.
            Node g = e.widget();
            if (g == null) {
                Text l = new Text(e.label());
                l.setFont(Font.font(12));
                l.setTextAlignment(TextAlignment.CENTER);
                g = l;
            }
            i.setGraphic(g);

            // Only action entries can be greyed out; other entries stay enabled.
            if(e instanceof ActionEntry) {
                ActionEntry ae = (ActionEntry)e;
                i.setDisable(ae.softDisabled());
            }

            items.add(i);

            if(e instanceof ActionEntry) {
                final Action a = ((ActionEntry)e).action();
                // With no action the item is still added and clickable but does nothing.
                if(a!=null) {
                    i.setOnAction(new EventHandler<ActionEvent>(){

                        @Override
                        public void handle(ActionEvent event) {
                            // Throwables from the action go to ThrowableUtil.runWithError, tagged
                            // with the menu description, instead of escaping the event handler.
                            ThrowableUtil.runWithError("Menu handle action: "+m.description() , new ThrowableUtil.RunnableWithError(){

                                @Override
                                public void run() throws Throwable {
                                    a.execute();
                                }});
                        }
                    });
                }
            }
        }
    }

    /**
     * Identity comparison against the shared singleton, not equals().
     */
    private static boolean isSeparator(Entry e) {

        return e == Separator.INSTANCE;
    }

    /**
     * If either menu is null or has no items, the other argument itself is returned, which may be
     * null when both are; otherwise a new menu holds m1's items, a separator, then m2's items.
     */
    public static Object combine(ContextMenu m1, boolean b, ContextMenu m2) {

        if(m1==null||m1.getItems().size()==0) {
            return m2;
        }
        if(m2==null||m2.getItems().size()==0) {
            return m1;
        }
        ContextMenu cm = new ContextMenu();
        cm.getItems().addAll(m1.getItems());
        cm.getItems().add(new SeparatorMenuItem());
        cm.getItems().addAll(m2.getItems());

        return cm;
    }

    /**
     * Synchronized on the class so the check and set of _menuInProgress happen together; an event
     * already consumed by another handler is ignored.
     */
    public synchronized static FutureResult<Menu> show(Window w, final ContextMenuEvent event) {

        if (event.isConsumed()) {
            return IGNORE_EVENT;
        }
        // Consumed before the flag check, so a click during a pending request still stops other
        // handlers from opening their own menu.
        event.consume();

        if (_menuInProgress) {
            return IGNORE_EVENT;
        }
        _menuInProgress = true;
        
        return new FutureGuiResult<Menu>() {

            // _cm stays null until the placeholder or final menu exists; _x and _y keep the
            // click's screen position so both appear at the same point; _timer becomes null once
            // stopped.
            private ContextMenu _cm;
            private double _x;
            private double _y;
            private Timer _timer;
            boolean _cancelled;

            {
                _x = event.getScreenX();
                _y = event.getScreenY();

                // Fires once after 1000 ms on the timer's own thread, then hands work to the
                // application thread.
                _timer = new Timer();
                _timer.schedule(new TimerTask(){

                    @Override
                    public void run() {

                        ApplicationThread.execute(new Runnable() {
                           @Override
                            public void run() {
                               // The result, an error or cancel may have arrived while this task
                               // was queued, so the placeholder opens only if the timer is still
                               // live and not cancelled.
                               if (_timer == null || _cancelled) {
                                   return;
                               }
                               loadingPlaceHolder();
                               _cm.show(w, _x, _y);
                            }
                        });

                    }}, 1000);

            }

            @Override
            public void guiResult(Menu r) {
                // Clear the flag first so a new show() works even when this result is dropped. A
                // cancelled request cleared it already, and it may now belong to a newer one.
                if (!_cancelled) {
                    _menuInProgress = false;
                }
                // Stopping the timer here nulls _timer, which keeps a queued placeholder task from
                // opening over the real menu.
                cancelTimer();
                if(r==null || _cancelled) {
                    cancelMenu();
                    return;
                }
                
                // If the placeholder is open it is reused, so the menu replaces it in place;
                // auto-hide, turned off for the placeholder, is restored.
                if(_cm==null) {
                    _cm = new ContextMenu();
                } else {
                    _cm.getItems().clear();
                    _cm.setAutoHide(true);
                }
                
                convert(_cm,r);
                _cm.show(w, _x, _y);
            }

            @Override
            public boolean error(Throwable t) {
                // A failed load ends like a dropped result: the flag is cleared and any placeholder
                // closed, so later menus open; the error itself is still reported.
                if (!_cancelled) {
                    _menuInProgress = false;
                }
                cancelTimer();
                // Closing is posted to the application thread, where the other menu changes run.
                ApplicationThread.execute(this::cancelMenu);
                return false;
            }

            // Auto-hide is off and the busy row ignores clicks, so the placeholder stays open
            // until the result arrives or cancel is chosen.
            private void loadingPlaceHolder() {
                _cm = new ContextMenu();
                _cm.setAutoHide(false);

                CustomMenuItem i = new CustomMenuItem(
                        new HBox(3, StandardImages.BUSY.copy().nodeCopy(), new Text("loading menu")), false);
                i.setHideOnClick(false);
                
                MenuItem c = new MenuItem("cancel");
                c.setOnAction(new EventHandler<ActionEvent>(){

                    @Override
                    public void handle(ActionEvent e) {
                        // The flag is cleared at once so a new click can start a request;
                        // _cancelled makes the later result or error drop the menu and leave the
                        // flag alone, since a newer request may own it.
                        _menuInProgress = false;
                        _cancelled = true;
                        cancelTimer();
                        cancelMenu();                      
                    }});
                _cm.getItems().addAll(i,new SeparatorMenuItem(),c);
            }


            // Safe to call repeatedly; after the first call _cm is null.
            final void cancelMenu() {
                if(_cm!=null) {
                    _cm.hide();
                    _cm = null;
                }
            }

            final void cancelTimer() {
                if(_timer!=null) {
                    _timer.cancel();
                    _timer = null;
                }
            }
        };
    }

}
