package arc.mf.object;

import arc.mf.client.util.ActionListener;

/**
 * Operation run against an object reference, reporting completion through a listener.
 */
public interface ObjectOperation<T> {

    public void execute(ObjectRef<T> o, ActionListener l) throws Throwable;

}
