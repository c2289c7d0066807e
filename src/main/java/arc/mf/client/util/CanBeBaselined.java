package arc.mf.client.util;

/**
 * Something whose current values can become the initial ones, against which changed() is judged.
 */
public interface CanBeBaselined {

	void updateInitialValues();

}
