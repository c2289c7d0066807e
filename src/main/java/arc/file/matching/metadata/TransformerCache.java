package arc.file.matching.metadata;

import arc.file.matching.metadata.interfaces.TransformerResolver;

/**
 * Holds the resolver through which metadata transformers are found.
 */
public class TransformerCache {

	private static TransformerResolver _resolver;

	public static synchronized void initialize(TransformerResolver resolver) {
		_resolver = resolver;
	}
}
