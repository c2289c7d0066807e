package arc.mf.dtype;

/**
 * Formats a URL for display (HTML).
 */
public interface URLFormatter {

    String formatURL(String url);

}
