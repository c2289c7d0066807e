/*
 * Holds a process-wide registry of submitted tasks and hands out their ids. The first add starts a
 * background thread that, about once a second, asks every registered task to reap itself, and
 * tasks leave the registry through remove. A task calls in while holding its own lock, so the lock
 * order is always task, then manager.
 */
package arc.mf.client.agent.task;

import java.util.ArrayList;
import java.util.List;

public class TaskManager
{
    private static List<Task> _tasks = new ArrayList<Task>();
    /**
     * The counter starts at 1 and rises by one per add, so an id never equals the -1 that a task
     * holds before submission.
     */
    private static long       _id    = 1;
    private static boolean    _running = true;
    private static Thread     _reaper    = null;
    
    
    public synchronized static int nbTasks() {
        return _tasks.size();
    }
    
    public synchronized static List<Task> tasks() {
        return new ArrayList<Task>(_tasks);
    }
    
    /**
     * Searches linearly and returns null for an id that was never issued or whose task was
     * discarded.
     */
    public synchronized static Task task(long id) {
        for ( Task t: _tasks ) {
            if ( t.id() == id ) return t;
        }
        return null;
    }
    
    protected synchronized static long add(Task task) {
        if ( _reaper == null ) {
            _reaper = new Thread(new Runnable() {
                public void run() {
                    gc();
                }
            }, "Task: GC");
            _reaper.start();
        }

        _tasks.add(task);
        return _id++;
    }
    
    protected synchronized static void remove(Task task) {
        _tasks.remove(task);
    }

    private static void gc() {
        while ( _running ) {
            try {
                Thread.sleep(1000);
            } 
            catch (Throwable e) { /* Oh well, we were awaken */
            }

            // The loop uses a copy because reap can call discard, which removes the task from
            // _tasks. It also runs outside the manager lock, which keeps the task-then-manager
            // lock order.
            List<Task> tasks = tasks();
            for ( Task t: tasks ) {
                t.reap();
            }
        }
    }
}
