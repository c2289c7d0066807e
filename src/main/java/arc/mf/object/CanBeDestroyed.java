package arc.mf.object;

import arc.mf.client.util.ActionListener;

/**
 * Implemented by objects that can be destroyed, reporting completion through a listener.
 */
public interface CanBeDestroyed {

    public void destroy(ActionListener al) throws Throwable;

}
