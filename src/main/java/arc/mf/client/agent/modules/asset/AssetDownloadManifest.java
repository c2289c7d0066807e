/*
 * Settings are passed in first through the setters. begin then opens the manifest element and
 * writes them into a closed settings element. addAsset and addLicence append elements to the
 * still-open manifest, and assetProcessed counts what end writes before closing it. Every add, end
 * and save call uses the writer that begin creates. So the order begin, adds, end, save is needed,
 * and dispose drops the writer.
 */
package arc.mf.client.agent.modules.asset;

import arc.mf.model.asset.export.AssetLicences;
import arc.xml.XmlStringWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A record of one download, saved as MANIFEST_FILE in the destination folder: the settings it ran
 * with, each asset and licence written and where, and how many assets were processed.
 */
public class AssetDownloadManifest {

	public static final String MANIFEST_FILE = "__manifest.xml";

	private File _to;
	private String _collisions;
	private boolean _decompress;
	private boolean _content;
	private boolean _onlyAssetsWithContent;
	private String _metadataFormat;
	private List<String> _layout;
	private String _where;
	private String _context;
	private String _nameXPath;
	private long _totalAssets;
	private long _totalBytes;
	private AssetLicences _licences;
	private long _processed;
	/**
	 * The writer is null until begin and again after dispose.
	 */
	private XmlStringWriter _w;

	public AssetDownloadManifest(File to) {
		_to = to;
	}

	public void setCollisions(String collisions) {
		_collisions = collisions;
	}

	public void setDecompress(boolean decompress) {
		_decompress = decompress;
	}

	public void setContent(boolean content) {
		_content = content;
	}

	public void setOnlyAssetsWithContent(boolean only) {
		_onlyAssetsWithContent = only;
	}

	public void setMetadataFormat(String format) {
		_metadataFormat = format;
	}

	public void setLayout(List<String> layout) {
		_layout = layout;
	}

	public void setWhere(String where) {
		_where = where;
	}

	public void setContext(String context) {
		_context = context;
	}

	public void setNameXPath(String xpath) {
		_nameXPath = xpath;
	}

	public void setTotalAssets(long n) {
		_totalAssets = n;
	}

	public void setTotalBytes(long n) {
		_totalBytes = n;
	}

	public void setLicences(AssetLicences licences) {
		_licences = licences;
	}

	/**
	 * Starts the record with the settings given so far; a setting not given is written empty.
	 */
	public void begin() throws Throwable {
		// The count is reset so that a manifest begun again counts from zero.
		_processed = 0;
		_w = new XmlStringWriter();
		// The created attribute is the current time in milliseconds since the epoch.
		_w.push("manifest", new String[] { "created", String.valueOf(System.currentTimeMillis()) });
		_w.push("settings");
		_w.add("collisions", _collisions);
		_w.add("decompress", _decompress);
		_w.add("content", _content);
		_w.add("only-assets-with-content", _onlyAssetsWithContent);
		_w.add("metadata-format", _metadataFormat);
		// Each layout entry becomes its own layout element, in list order. A null list writes
		// none.
		if (_layout != null) {
			for (String p : _layout) {
				_w.add("layout", p);
			}
		}
		_w.add("where", _where);
		_w.add("context", _context);
		_w.add("name-xpath", _nameXPath);
		_w.add("total-assets", _totalAssets);
		_w.add("total-bytes", _totalBytes);
		if (_licences != null) {
			_licences.describeAsXml(_w);
		}
		// This closes only the settings element. The manifest stays open for addAsset and
		// addLicence until end.
		_w.pop();
	}

	public synchronized void assetProcessed() {
		_processed++;
	}

	public void addAsset(long id, long version, String namespace, long size, List<Long> licences, File file)
			throws Throwable {
		_w.push("asset", new String[] { "id", String.valueOf(id), "version", String.valueOf(version) });
		_w.add("namespace", namespace);
		_w.add("size", size);
		if (licences != null) {
			for (Long l : licences) {
				// Each licence id of the asset becomes its own licence element.
				_w.add("licence", l);
			}
		}
		_w.add("file", file.getAbsolutePath());
		_w.pop();
	}

	public void addLicence(Long id, boolean hasContent, File file) throws Throwable {
		_w.push("licence", new String[] { "id", String.valueOf(id), "content", String.valueOf(hasContent) });
		_w.add("file", file.getAbsolutePath());
		_w.pop();
	}

	public void end() throws Throwable {
		// The processed count is written as the manifest's last child. This must come after all
		// the add calls, and end closes the manifest before save writes it.
		_w.add("processed", _processed);
		_w.pop();
	}

	/**
	 * Writes the record into the destination folder, or beside the destination when it is a file.
	 */
	public void save() throws Throwable {
		// For example, a folder /data/out gives /data/out/__manifest.xml. A file /data/out.zip
		// gives /data/__manifest.xml. A path that does not exist is treated as a file.
		File dir = _to.isDirectory() ? _to : _to.getAbsoluteFile().getParentFile();
		try (OutputStream os = new FileOutputStream(new File(dir, MANIFEST_FILE))) {
			os.write(_w.document().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * After dispose, begin must be called again before any add, end or save, because the writer is
	 * gone.
	 */
	public void dispose() {
		_w = null;
		_layout = null;
		_licences = null;
	}
}
