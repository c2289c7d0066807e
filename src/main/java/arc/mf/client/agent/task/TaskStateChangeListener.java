/*
 * Receives a task's new state each time it changes, while the task's lock is held.
 */
package arc.mf.client.agent.task;

public interface TaskStateChangeListener
{
    public void stateChanged(Task.State state) throws Throwable;
}
