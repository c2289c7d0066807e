package arc.mf.object;

/**
 * Callback receiving the instantiated result, or null, when an object message answers.
 */
public interface ObjectMessageResponse<T> {

    public void responded(T result) throws Throwable;

}
