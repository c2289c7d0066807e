package arc.mf.object;

/**
 * Result type of messages whose reply carries nothing: their result is always null.
 */
public final class Null {

    private Null() {
    }

}
