package arc.mf.object;

/**
 * Callback receiving a Long result when a background object message answers.
 */
public interface BackgroundObjectMessageResponse {

    public void responded(Long result) throws Throwable;

}
