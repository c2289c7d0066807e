package arc.mf.model.dictionary;

/**
 * Part of speech of a dictionary term.
 */
public enum PartOfSpeech {
    NOUN, VERB, ADJECTIVE, ADVERB, PRONOUN, PREPOSITION, CONJUNCTION, INTERJECTION, UNKNOWN;

    /**
     * Matches the name ignoring case; null or anything else gives UNKNOWN.
     */
    public static PartOfSpeech partOfSpeech(String name) {
        for (PartOfSpeech p : values()) {
            if (p.name().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return UNKNOWN;
    }
}
