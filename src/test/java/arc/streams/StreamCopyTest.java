/*
 * Checks StreamCopy.copy against length-limited and progress-monitored input streams. A
 * SizedInputStream over a longer reply must yield exactly its length and leave the bytes after it
 * unread in the underlying stream. The monitor's update calls must add up to the bytes copied.
 * Aborts are tested two ways: the monitor throwing AbortedException from update once a byte
 * threshold is passed, and an AbortCheck that reports aborted. Both must stop the copy before the
 * whole input is written.
 */
package arc.streams;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

import arc.exception.AbortedException;
import arc.utils.ProgressMonitor;

class StreamCopyTest {

    /**
     * Builds a monitor that only counts. update adds n to progress and throws AbortedException as
     * soon as the running total exceeds abortAfter; Long.MAX_VALUE keeps it from ever throwing.
     * The other callbacks do nothing, so abort() never stops a copy.
     */
    private static ProgressMonitor monitor(AtomicLong progress, long abortAfter) {
        return new ProgressMonitor() {
            public boolean abort() { return false; }
            public void begin(int task, long itemTotal) { }
            public void beginMultiPart(int task, long total) { }
            public void end(int task) { }
            public void endMultiPart(int task) { }
            public void update(long n) {
                // As in AssetDownloadTask: an abort is thrown from update.
                if (progress.addAndGet(n) > abortAfter) {
                    throw new AbortedException();
                }
            }
        };
    }

    @Test
    void sizedStreamIsCopiedWholeWithProgressAndLeavesTheRestUnread() throws Throwable {
        byte[] data = new byte[200_000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256, so byte values depend on position. Comparing the last
            // copied byte checks that it came from offset 149,999 (239, stored as -17).
            data[i] = (byte) i;
        }
        // Content followed by more bytes in the same response: only length bytes belong to it.
        InputStream reply = new ByteArrayInputStream(data);
        SizedInputStream content = new SizedInputStream(reply, 150_000);
        AtomicLong progress = new AtomicLong();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy returns the number of bytes written, and the monitor must have been told of exactly
        // those 150,000, not the 200,000 behind them.
        assertEquals(150_000, StreamCopy.copy(new ProgressMonitoredInputStream(monitor(progress, Long.MAX_VALUE), content, true), out));
        assertEquals(150_000, progress.get());
        byte[] copied = out.toByteArray();
        assertEquals(150_000, copied.length);
        assertEquals(data[149_999], copied[149_999]);
        // 200,000 minus 150,000: the sized stream must not have read ahead into the bytes that
        // follow the content.
        assertEquals(50_000, reply.available());

        out.reset();
        // The three-argument form stops at the given count, here 10 of the 200,000 bytes.
        assertEquals(10, StreamCopy.copy(new ByteArrayInputStream(data), out, 10));
        assertEquals(10, out.size());
    }

    @Test
    void abortFromProgressOrAbortCheckStopsTheCopy() {
        byte[] data = new byte[500_000];
        AtomicLong progress = new AtomicLong();
        // With a threshold of 100,000, the throw comes from the first update that pushes the total
        // past it, partway through the 500,000 bytes.
        ProgressMonitoredInputStream in = new ProgressMonitoredInputStream(monitor(progress, 100_000),
                new SizedInputStream(new ByteArrayInputStream(data), data.length), true);
        assertThrows(AbortedException.class, () -> StreamCopy.copy(in, new NullOutputStream()));
        assertTrue(progress.get() < data.length);

        // Reports aborted at every check, so the copy throws at its first check; the test only
        // requires that to come before all 500,000 bytes are written.
        StreamCopy.AbortCheck ac = new StreamCopy.AbortCheck() {
            public long bytesToCopyBeforeChecking() { return 1000; }
            public boolean hasBeenAborted() { return true; }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertThrows(AbortedException.class, () -> StreamCopy.copy(new ByteArrayInputStream(data), out, -1, ac));
        assertTrue(out.size() < data.length);
    }
}
