package arc.mf.model.asset.task;

/**
 * Options of an asset download: a context description and whether to decompress content.
 */
public class AssetDownloadControls {

    private String _context;
    private boolean _decompress;

    public AssetDownloadControls() {
        _context = null;
        _decompress = false;
    }

    public String context() {
        return _context;
    }

    public void setContext(String context) {
        _context = context;
    }

    public void setDecompress(boolean decompress) {
        _decompress = decompress;
    }

}
