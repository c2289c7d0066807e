/*
 * Callback that a task polls at a fixed interval and then tells the task's final state.
 */
package arc.mf.client.agent.task;

public interface Monitor {
    void monitor();
    void finished(Task.State state);
}
