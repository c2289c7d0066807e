package arc.mf.dtype;

/**
 * Character classification for identifiers.
 */
public class Unicode {

    public static boolean isLetter(char ch) {
        return Character.isLetter(ch);
    }

}
