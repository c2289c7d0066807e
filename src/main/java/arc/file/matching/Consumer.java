package arc.file.matching;

/**
 * Takes what the compiler produces, e.g. sends it to a server. path is relative to the parent of
 * the compiler's root.
 */
public interface Consumer {

	/**
	 * False when the item was not taken (it is then counted as skipped).
	 */
	boolean consume(Construct c, String path, Attributes attrs, ConsumerInput in) throws Throwable;
}
