package arc.mf.object;

import java.util.List;

/**
 * Callback receiving the list of objects after a multi-object operation executes.
 */
public interface MultiObjectOperationHandler<T> {

    public void executed(List<T> objects) throws Throwable;

}
