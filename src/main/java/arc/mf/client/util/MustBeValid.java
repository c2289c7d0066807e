package arc.mf.client.util;

/**
 * Something with a validity that listeners are told of when it changes.
 */
public interface MustBeValid<T> extends CanChange {

	Validity valid();

}
