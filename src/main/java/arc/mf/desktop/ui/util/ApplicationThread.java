/*
 * Runs work on the JavaFX application thread: at once when the caller is already on it, otherwise
 * queued with Platform.runLater. The async variants first wait on a daemon Timer thread and then
 * take that same path, so they defer the work even when called from the FX thread. The error
 * variants wrap the work in ThrowableUtil.runWithError with a context string.
 */
package arc.mf.desktop.ui.util;

import arc.exception.ThrowableUtil;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

public class ApplicationThread {

    public static void execute(Runnable r) {
        // Running inline keeps the call synchronous, so a caller on the FX thread sees the change
        // as soon as execute returns.
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            Platform.runLater(r);
        }
    }

    public static void executeWithError(final String ctx, final ThrowableUtil.RunnableWithError r) {
        if (Platform.isFxApplicationThread()) {
            ThrowableUtil.runWithError(ctx, r);
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ThrowableUtil.runWithError(ctx, r);
                }
            });
        }
    }

    public static void executeAsync(Runnable r) {
        // The delay is in milliseconds, as Timer.schedule takes it.
        executeAsync(r, 10);
    }

    public static void executeAsync(final Runnable r, long delay) {
        // Each call gets its own daemon timer, so a pending task does not keep the JVM alive. The
        // finally cancels the timer after its single run so its thread ends.
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    execute(r);
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }

    public static void executeWithErrorAsync(final String ctx, final ThrowableUtil.RunnableWithError r) {
        executeWithErrorAsync(ctx, r, 10);
    }

    public static void executeWithErrorAsync(final String ctx, final ThrowableUtil.RunnableWithError r, long delay) {
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    executeWithError(ctx, r);
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }

}
