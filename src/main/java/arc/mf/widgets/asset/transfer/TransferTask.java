/*
 * Describes one running or pending file transfer: its direction, progress counts and sizes,
 * current file, state and error, plus control (start, cancel) and observation (monitor,
 * state-change listeners). QuantityType says whether the task's quantities are in bytes or in
 * items.
 */
package arc.mf.widgets.asset.transfer;

import arc.mf.client.agent.task.Monitor;
import arc.mf.client.agent.task.Task;
import arc.mf.client.agent.task.TaskStateChangeListener;

public interface TransferTask {

    enum Direction {
        UP, DOWN, LATERAL
    }

    enum QuantityType {
        BYTE,
        ITEM
    }

    public Direction direction();

    public long nbFilesSkipped();
    
    public long nbFilesProcessed();

    /*
     * @returns the current file under transfer
     */
    public String currentFile();

    public double currentFileProgress();

    public long totalSize();

    public long totalSizeProcessed();

    public Task.State state();

    public Throwable error();

    public String origin();

    public void cancel() throws Throwable;

    public void monitor(Monitor m);

    public void addStateChangeListener(TaskStateChangeListener listener);

    public void start() throws Throwable;

    public long startTime();
    
    public QuantityType quantityType();

}
