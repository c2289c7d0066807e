package arc.mf.client.agent.modules.asset;

/**
 * Names one asset's content for download: the asset id and version, the content copy id, whether
 * an archive is to be decompressed on arrival, and the asset's name (null when not known).
 */
public class AssetContentKey {

	private long _assetId;
	private int _version;
	private boolean _decompressed;
	private String _name;

	public AssetContentKey(long assetId, int version, int contentId, boolean decompressed, String name) {
		_assetId = assetId;
		_version = version;
		_decompressed = decompressed;
		_name = name;
	}

	public long assetId() {
		return _assetId;
	}

	public int version() {
		return _version;
	}

	public boolean decompressed() {
		return _decompressed;
	}

	public String name() {
		return _name;
	}
}
