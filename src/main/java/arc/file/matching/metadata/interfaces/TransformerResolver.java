package arc.file.matching.metadata.interfaces;

/**
 * Finds the metadata transformers that constructs name. The compiler only hands it on to
 * TransformerCache.
 */
public interface TransformerResolver {
}
