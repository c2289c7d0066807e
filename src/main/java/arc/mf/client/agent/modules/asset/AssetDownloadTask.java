/*
 * Downloads server assets to the local file system as a background task that also reports transfer
 * progress. doExecute opens a session connection and counts assets and bytes up front. It then
 * takes one of three sources: namespaces walked recursively, a where query paged by cursor, or an
 * explicit id list. Every asset from that source goes through downloadAsset. downloadAsset fetches
 * asset values in one batched service call, derives the target path, writes original or transcoded
 * content through contentFileExport, and may save a metadata sidecar file. Synchronized counter
 * helpers feed the progress getters; after the assets, licences, an export record, a manifest and
 * a CSV file are written when configured.
 */
package arc.mf.client.agent.modules.asset;

import arc.archive.ArchiveExtractor;
import arc.archive.ArchiveInput;
import arc.archive.ArchiveRegistry;
import arc.exception.AbortedException;
import arc.mf.client.ServerClient;
import arc.mf.client.agent.task.Task;
import arc.mf.client.agent.task.TaskStateChangeListener;
import arc.mf.client.file.LocalOSFile;
import arc.mf.client.util.ContentFileExportResult;
import arc.mf.desktop.server.Session;
import arc.mf.model.asset.export.AssetExportRecord;
import arc.mf.model.asset.export.AssetLicence;
import arc.mf.model.asset.export.AssetLicences;
import arc.mf.model.asset.export.AssetTranscode;
import arc.mf.model.asset.export.AssetTranscodeParam;
import arc.mf.model.asset.export.AssetTranscodes;
import arc.mf.model.asset.export.ColumnMap;
import arc.mf.model.asset.task.AssetDownloadControls;
import arc.mf.widgets.asset.transfer.TransferTask;
import arc.mime.NamedMimeType;
import arc.streams.LongInputStream;
import arc.streams.NonCloseInputStream;
import arc.streams.NullOutputStream;
import arc.streams.ProgressMonitoredInputStream;
import arc.streams.StreamCopy;
import arc.utils.CollectionUtil;
import arc.utils.FileUtil;
import arc.utils.ListUtil;
import arc.utils.Mutable;
import arc.utils.ProgressMonitor;
import arc.utils.StringUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class AssetDownloadTask extends Task
		implements arc.archive.ArchiveExtractor.Terminator, TransferTask {

	/**
	 * Task type identifier passed to the Task superclass by every constructor.
	 */
	public static final String TYPE = "asset.download";

	/**
	 * Metadata format value that makes downloadAsset request plain asset.get output with full geo
	 * shapes instead of applying a transform profile.
	 */
	public static final String ARCITECTA_ASSET_METADATA_FORMAT = "Arcitecta Asset";

	public static final String ARCITECTA_ASSET_LAYOUT_FORMAT = "By Collection";

	/**
	 * Appended to the full content path to name the metadata sidecar, e.g. /out/a.jpg becomes
	 * /out/a.jpg.meta.xml.
	 */
	public static final String ARCITECTA_METADATA_FILE_SUFFIX = ".meta.xml";

	/**
	 * Subfolder of the destination that exportLicences writes licence files into.
	 */
	private static final String LICENCE_FOLDER = "__licences";

	/**
	 * Action queued by executeWhenDownloaded and run once by doPostOps; it may throw.
	 */
	public interface PostOp {
		void execute() throws Throwable;
	}

	/**
	 * Action run on abort or failure through doPostAbortOps; it cannot throw checked exceptions.
	 */
	public interface PostAbortOp {
		void execute();
	}

	/**
	 * How an existing file at the target path is treated; the display name is what the manifest
	 * records.
	 */
	public enum CollisionProcessing {
		OVERWRITE("Overwrite"), RENAME("Rename"), SKIP("Skip");

		String _name;

		private CollisionProcessing(String name) {
			_name = name;
		}

		public String displayName() {
			return _name;
		}

		/**
		 * Matches display names case-insensitively; unknown or null input falls back to RENAME,
		 * e.g. "skip" gives SKIP and "Merge" gives RENAME.
		 */
		public static CollisionProcessing fromName(String n) {
			for (CollisionProcessing cp : CollisionProcessing.values()) {
				if (cp.displayName().equalsIgnoreCase(n)) {
					return cp;
				}
			}
			return RENAME;
		}
	}

	/*
	 * inputs
	 */
	private Collection<AssetContentKey> _ids;
	/**
	 * Namespace paths to download; when non-empty they take precedence over _where and _ids in
	 * doExecute.
	 */
	private Collection<String> _nss;
	/**
	 * Query clause used for downloading only when no namespaces are given; it also narrows the
	 * count and size queries.
	 */
	private String _where;
	private boolean _content;
	/**
	 * When true, the count, size and where queries get an "asset has content" condition.
	 */
	private boolean _onlyAssetsWithContent;
	/**
	 * Applies to namespace and where downloads; id-list downloads use each key's own decompressed
	 * flag instead.
	 */
	private boolean _decompress;
	/**
	 * When true, each asset is locked in the same batched service call, and the read-only flag is
	 * then ignored for its files.
	 */
	private boolean _lock;
	private boolean _readOnly;
	private String _comment;
	/**
	 * Root destination: if it is an existing directory each asset gets a file inside it, otherwise
	 * it is used as the file path itself.
	 */
	private File _to;
	/**
	 * Path of the file currently being written; contentFileExport may replace it with a renamed
	 * path, and currentFile reports it.
	 */
	private File _dst;

	/**
	 * Name of a CSV template asset; when set, a metadata.csv is written after the assets.
	 */
	private String _csvTemplate;

	private String _metadataFormat;
	/**
	 * XPath expressions whose values become subdirectories; they take precedence over _nbParents
	 * and prefix removal.
	 */
	private List<String> _layoutPaths;

	/*
	 * state
	 */
	private long _totalAssets;
	/**
	 * Expected byte total; prepare overwrites any size guess given to the constructor with the
	 * server's figure.
	 */
	private long _totalBytes;
	private long _totalDownloaded;
	private long _totalBytesDownloaded;
	private long _totalSkipped;
	private long _totalBytesSkipped;
	private long _totalProcessed;
	/**
	 * Downloaded plus skipped bytes, so overall progress can reach _totalBytes even when files are
	 * left in place.
	 */
	private long _totalBytesProcessed;
	private long _totalDecompressed;
	private long _totalBytesDecompressed;
	private long _startTime;
	/**
	 * Content size of the current asset, 0 when unknown, which makes currentFileProgress return
	 * NaN.
	 */
	private long _currentFileSize;
	private long _currentFileProcessed;

	/**
	 * Number of trailing namespace components inserted between the destination directory and the
	 * file name; Integer.MAX_VALUE keeps the whole namespace.
	 */
	private int _nbParents;

	private CollisionProcessing _collisions;

	private List<PostOp> _postOps;
	private List<PostAbortOp> _postAbortOps;

	/**
	 * When true, doExecute writes an AssetDownloadManifest into _to.
	 */
	private boolean _manifest;

	/**
	 * Description computed lazily and cached by origin().
	 */
	private String _origin;

	private long _currentAssetId;
	private long _currentAssetVersion;
	private long _currentAssetSize;
	private AssetLicences _licences;
	private AssetTranscodes _transcodes;

	private AssetExportRecord _exportRecord;

	/**
	 * XPath whose value names downloaded files; defaults to "name".
	 */
	private String _nameXPath;

	private String _context;
	/**
	 * When false, archives are extracted into the parent of the asset's target path instead of a
	 * directory named after the asset.
	 */
	private Boolean _includeAssetName;

	/**
	 * Namespace prefix, without a trailing slash, stripped from each asset's namespace when
	 * building directories.
	 */
	private String _removeNsPrefix;

	/**
	 * Copies the given options; counters start at zero and a null nameXPath defaults to "name".
	 */
	public AssetDownloadTask(Collection<AssetContentKey> ids,
			Collection<String> nss, String where, boolean content,
			boolean onlyAssetsWithContent, boolean manifest,
			boolean decompress, boolean lock, boolean readOnly, String comment,
			File to, int nbParents, CollisionProcessing collisions,
			String metadataFormat, String csvTemplate, List<String> layoutPaths,
			AssetLicences licences, AssetTranscodes transcodes,
			AssetExportRecord exportRecord, String nameXPath, String context,
			boolean includeAssetName) {
		super(null, TYPE);
		_ids = ids;
		_nss = nss;
		_where = where;
		_content = content;
		_onlyAssetsWithContent = onlyAssetsWithContent;
		_decompress = decompress;
		_lock = lock;
		_readOnly = readOnly;
		_comment = comment;
		_nbParents = nbParents;
		_collisions = collisions;
		_metadataFormat = metadataFormat;
		_csvTemplate = csvTemplate;
		_layoutPaths = layoutPaths;
		_to = to;
		_manifest = manifest;
		_totalAssets = 0;
		_totalBytes = 0;
		_totalDownloaded = 0;
		_totalBytesDownloaded = 0;
		_totalDecompressed = 0;
		_totalBytesDecompressed = 0;
		_postOps = null;
		_currentAssetId = -1;
		_currentAssetVersion = 0;
		_currentAssetSize = 0;
		_nameXPath = nameXPath == null ? "name" : nameXPath;
		_context = context;
		_includeAssetName = includeAssetName;

	}

	/**
	 * Downloads a list of assets with no namespace directories inserted, using the simple-download
	 * defaults.
	 */
	public AssetDownloadTask(List<AssetContentKey> ids,
			AssetDownloadControls dc, LocalOSFile to) {
		super(null, TYPE);
		_ids = ids;
		_to = to.osFile();
		_nbParents = 0;
		initForSimpleDownload(dc);
	}

	/**
	 * Downloads one namespace. With removeNsPrefix the namespace itself is stripped, so its
	 * contents land directly under the destination, e.g. "/a/b/" becomes the prefix "/a/b".
	 * Otherwise the whole namespace path is recreated. A positive sizeGuess seeds totalSize until
	 * prepare asks the server.
	 */
	public AssetDownloadTask(String n, AssetDownloadControls dc,
			LocalOSFile to, long sizeGuess, boolean removeNsPrefix) {

		super(null, TYPE);
		if (n != null) {
			_nss = new ArrayList<String>(1);
			_nss.add(n);
			if (removeNsPrefix) {
				_removeNsPrefix = n;
				_nbParents = 0;
				if (_removeNsPrefix.endsWith("/")) {
					_removeNsPrefix = _removeNsPrefix.substring(0,
							_removeNsPrefix.length() - 1);
				}
			} else {
				// Integer.MAX_VALUE makes insertParents keep every namespace component.
				_nbParents = Integer.MAX_VALUE;
			}
		}
		_to = to.osFile();
		initForSimpleDownload(dc);

		if (sizeGuess > 0) {
			_totalBytes = sizeGuess;
		}
	}

	/**
	 * Defaults shared by the simple constructors: content only for assets that have it, rename on
	 * collision, names from the "name" element, and asset names kept when extracting archives.
	 */
	private void initForSimpleDownload(AssetDownloadControls dc) {
		_currentAssetId = -1;
		_includeAssetName = true;
		_context = dc.context();
		_content = true;
		_onlyAssetsWithContent = true;
		_collisions = CollisionProcessing.RENAME;
		_nameXPath = "name";
	}

	/**
	 * Wraps a file already on disk as a completed task with full counts, so it can be listed among
	 * transfers without any server work.
	 */
	public AssetDownloadTask(File f) {
		super(null, TYPE);
		_content = true;
		_onlyAssetsWithContent = true;
		_ids = null;
		_nss = null;
		_lock = false;
		_comment = null;
		_nbParents = 0;
		_collisions = CollisionProcessing.RENAME;
		_manifest = false;
		_to = f;
		_totalAssets = 1;
		_totalBytes = f.length();
		_totalDownloaded = 1;
		_totalBytesDownloaded = f.length();
		_totalProcessed = 1;
		_totalBytesProcessed = _totalBytesDownloaded;
		_totalDecompressed = 0;
		_totalBytesDecompressed = 0;
		_currentAssetId = -1;
		_currentAssetVersion = 0;
		_currentAssetSize = 0;
		_nameXPath = "name";
		_context = null;
		setState(State.COMPLETED);
	}

	public File file() {
		return _to;
	}

	/**
	 * Called from the progress monitor as stream bytes are read, and with a whole asset size after
	 * transcodes; synchronized like the other counter helpers.
	 */
	private synchronized void downloadedBytes(long nbBytes) {
		_totalBytesDownloaded += nbBytes;
		_totalBytesProcessed += nbBytes;
		_currentFileProcessed += nbBytes;
	}

	/**
	 * Counts one finished asset; its bytes are counted separately through downloadedBytes.
	 */
	private synchronized void downloaded() {
		_totalDownloaded += 1;
		_totalProcessed += 1;
	}

	/**
	 * Counts an asset left in place and credits its bytes as processed, so overall progress still
	 * reaches the total.
	 */
	private synchronized void skipped(long nbBytes) {
		_totalSkipped += 1;
		_totalBytesSkipped += nbBytes;
		_totalProcessed += 1;
		_totalBytesProcessed += nbBytes;
		_currentFileProcessed += nbBytes;
	}

	/**
	 * Must run before any download so the totals exist for progress reporting and the manifest
	 * header.
	 */
	private void prepare(ServerClient.Connection cxn) throws Throwable {

		calculateTotalAssets(cxn);
		calculateTotalBytes(cxn);
	}

	/**
	 * For an id list, asks asset.content.size for a total. Otherwise it sums content/size over a
	 * query built like the one in calculateTotalAssets. Example: namespaces {"/a","/b"},
	 * content-only, where "type='x'" give "(namespace>='/a' or namespace>='/b') and asset has
	 * content and type='x'".
	 */
	@SuppressWarnings("deprecation")
	private void calculateTotalBytes(ServerClient.Connection cxn)
			throws Throwable {
		if (_ids != null) {
			XmlStringWriter w = new XmlStringWriter();
			w.add("display", "total");
			for (AssetContentKey ck : _ids) {
				w.add("id", new String[] { "version",
						String.valueOf(ck.version()) }, ck.assetId());
			}
			XmlDoc.Element re = cxn.execute("asset.content.size", w.document());
			_totalBytes = re.longValue("total");
		} else {
			XmlStringWriter w = new XmlStringWriter();
			w.add("action", "sum");
			w.add("xpath", "content/size");
			String query = null;
			if (_nss != null) {
				for (String ns : _nss) {
					// Quotes inside the namespace are escaped with a backslash before it is placed
					// in the quoted literal.
					String sq = "namespace>='"
							+ StringUtil.escapeQuotes(ns, "\\", '\'') + "'";
					if (query == null) {
						query = sq;
					} else {
						query += (" or " + sq);
					}

				}
			}
			if (_onlyAssetsWithContent) {
				if (query == null) {
					query = "asset has content";
				} else {
					// The parentheses keep the or-chain of namespaces grouped before the following
					// and.
					query = "(" + query + ")" + " and asset has content";
				}
			}
			if (_where != null) {
				if (query == null) {
					query = _where;
				} else {
					query += (" and " + _where);
				}
			}
			w.add("where", query);
			XmlDoc.Element re = cxn.execute("asset.query", w.document());
			// The sum comes back as a floating point value and is truncated to long; a missing
			// value means no matching content and gives 0.
			_totalBytes = re.value("value") != null ? (long) re
					.doubleValue("value") : 0;
		}
	}

	/**
	 * Same query shape as calculateTotalBytes with a count action; for an id list it is simply the
	 * collection size, duplicates included.
	 */
	@SuppressWarnings("deprecation")
	private void calculateTotalAssets(ServerClient.Connection cxn)
			throws Throwable {
		if (_ids != null) {
			_totalAssets = _ids.size();
		} else {
			XmlStringWriter w = new XmlStringWriter();
			w.add("action", "count");
			String query = null;
			if (_nss != null) {
				for (String ns : _nss) {
					String sq = "namespace>='"
							+ StringUtil.escapeQuotes(ns, "\\", '\'') + "'";
					if (query == null) {
						query = sq;
					} else {
						query += (" or " + sq);
					}

				}
			}
			if (_onlyAssetsWithContent) {
				if (query == null) {
					query = "asset has content";
				} else {
					query = "(" + query + ")" + " and asset has content";
				}
			}
			if (_where != null) {
				if (query == null) {
					query = _where;
				} else {
					query += (" and " + _where);
				}
			}
			w.add("where", query);
			XmlDoc.Element re = cxn.execute("asset.query", w.document());
			_totalAssets = re.longValue("value");
		}
	}

	/**
	 * Depth-first: child namespaces are handled first, then the assets directly in nsPath, paged
	 * by the query cursor. Returns the ids downloaded in this subtree, or null if none. A leaf
	 * namespace where nothing was downloaded is still created as an empty directory, so the
	 * structure appears locally.
	 */
	private List<Long> downloadNamespace(ServerClient.Connection cxn,
			String nsPath, AssetDownloadManifest manifest) throws Throwable {

		List<Long> idsDownloaded = null;

		// Recursively download namespaces.
		XmlStringWriter nw = new XmlStringWriter();
		nw.add("namespace", nsPath);
		XmlDoc.Element nre = cxn.execute(null, "asset.namespace.list",
				nw.document());
		XmlDoc.Element results = nre.element("namespace");
		List<XmlDoc.Element> nss = results.elements("namespace");
		if (ListUtil.isNotEmpty(nss)) {
			for (XmlDoc.Element ns : nss) {
				// Joins the child name with exactly one slash whether or not nsPath already ends
				// in one, e.g. "/a/" and "b" give "/a/b".
				idsDownloaded = ListUtil.add(idsDownloaded,
						downloadNamespace(cxn, (nsPath.endsWith("/") ? nsPath : nsPath + "/") + ns.value(),
								manifest));
			}
		}
		// idx starts at 1 and is replaced by cursor/next after each page; a missing next value
		// yields Long.MAX_VALUE, which ends the loop.
		for (long idx = 1; idx < Long.MAX_VALUE;) {
			// Equality selects only the assets directly in nsPath; child namespaces are covered by
			// the recursive calls above.
			String where = "namespace='"
					+ StringUtil.escapeQuotes(nsPath, "\\", '\'') + "'";

			XmlStringWriter w = new XmlStringWriter();
			w.add("where", where);
			w.add("idx", idx);
			w.add("action", "get-value");
			// Both the asset name and the configured name XPath are fetched; defaultAssetName
			// prefers the configured one.
			w.add("xpath", new String[] { "ename", "aname" }, "name");
			w.add("xpath", new String[] { "ename", "ename" }, _nameXPath);
			XmlDoc.Element re = cxn.execute(null, "asset.query", w.document());
			if (re == null) {
				break;
			}
			List<XmlDoc.Element> nes = re.elements("asset");
			if (nes == null) {
				break;
			}
			for (XmlDoc.Element ne : nes) {
				File to = _to;
				// When _to is an existing directory each asset gets its own file inside it;
				// otherwise _to itself is passed as the file path.
				if (to.exists() && to.isDirectory()) {
					to = new File(to, defaultAssetName(ne.longValue("@id"),
							ne.value("aname"), ne.value("ename")));
				}
				long aid = ne.longValue("@id");
				boolean downloaded = downloadAsset(cxn, aid,
						ne.intValue("@version", 0), to, _lock, _readOnly,
						_comment, _decompress, _nbParents, _collisions,
						_metadataFormat, _layoutPaths, manifest);
				if (downloaded) {
					if (idsDownloaded == null) {
						idsDownloaded = new ArrayList<>(1);
					}
					idsDownloaded.add(aid);
				}
			}
			idx = re.longValue("cursor/next", Long.MAX_VALUE);
		}

		// Only a leaf namespace with no downloads gets its directory here; written files create
		// their own parent directories in contentFileExport.
		if (ListUtil.isEmpty(idsDownloaded)) {
			if (ListUtil.isEmpty(nss)) {
				// Example: prefix "/a" and nsPath "/a/b/c" give "/b/c", producing directories b/c
				// under _to, each token passed through fileNameComponent.
				String nsPath2 = nsPath;
				if (_removeNsPrefix != null) {
					if (nsPath2.startsWith(_removeNsPrefix)) {
						nsPath2 = nsPath2.substring(_removeNsPrefix.length());
					}
				}
				File nsDir = _to;
				StringTokenizer st = new StringTokenizer(nsPath2, "/");
				while (st.hasMoreTokens()) {
					nsDir = new File(nsDir, fileNameComponent(st.nextToken()));
				}
				nsDir.mkdirs();
			}
		}
		return idsDownloaded;
	}

	/**
	 * Runs in this order: mark RUNNING, count, start the manifest, download assets, export
	 * licences, send the export record, finish the manifest, write the CSV. The connection is
	 * closed in the finally block even when a step throws.
	 */
	protected void doExecute() throws Throwable {
		_startTime = System.currentTimeMillis();
		ServerClient.Connection cxn = Session.connection();
		try {
			super.setState(State.RUNNING);
			prepare(cxn);

			AssetDownloadManifest manifest = null;

			// The manifest header takes the totals, which is why prepare has already run.
			if (_manifest) {
				manifest = new AssetDownloadManifest(_to);
				manifest.setCollisions(_collisions.displayName());
				manifest.setDecompress(_decompress);
				manifest.setContent(_content);
				manifest.setOnlyAssetsWithContent(_onlyAssetsWithContent);
				manifest.setMetadataFormat(_metadataFormat);
				manifest.setLayout(_layoutPaths);
				manifest.setWhere(_where);
				manifest.setContext(_context);
				manifest.setNameXPath(_nameXPath);
				manifest.setTotalAssets(_totalAssets);
                manifest.setTotalBytes(_totalBytes);
                manifest.setLicences(_licences);
				manifest.begin();
			}

			List<Long> idsDownloaded = null;

			// -1 tells exportRecord to leave stime out of the request.
			long maxStime = -1; // for namespace this is not relevant
			// so only for the where is it populated
			if (CollectionUtil.isNotEmpty(_nss)) {
				// download with namespace
				for (String nsPath : _nss) {
					idsDownloaded = ListUtil.add(idsDownloaded,
							downloadNamespace(cxn, nsPath, manifest));
				}
			} else if (_where != null) {

				// A local copy keeps _where itself unchanged for the manifest and the max-stime
				// query.
				String where = _where;
				if (_onlyAssetsWithContent) {
					where += " and asset has content";
				}

				// Starts from the collection's newest stime when an export record with an id is
				// set; downloaded assets can only raise it.
				maxStime = calculateMaxStimeOfCollection(cxn);

				for (long idx = 1; idx < Long.MAX_VALUE;) {

					XmlStringWriter w = new XmlStringWriter();
					w.add("where", where);
					w.add("idx", idx);
					w.add("action", "get-value");
					w.add("xpath", new String[] { "ename", "aname" }, "name");
					w.add("xpath", new String[] { "ename", "stime" }, "stime");
					w.add("xpath", new String[] { "ename", "ename" }, _nameXPath);
					XmlDoc.Element re = cxn.execute(null, "asset.query",
							w.document());
					if (re == null) {
						break;
					}
					List<XmlDoc.Element> nes = re.elements("asset");
					if (nes == null) {
						break;
					}
					for (XmlDoc.Element ne : nes) {
						File to = _to;
						if (to.exists() && to.isDirectory()) {
							to = new File(to, defaultAssetName(
									ne.longValue("@id"), ne.value("aname"),
									ne.value("ename")));
						}
						long aid = ne.longValue("@id");
						boolean downloaded = downloadAsset(cxn, aid,
								ne.intValue("@version", 0), to, _lock,
								_readOnly, _comment, _decompress, _nbParents,
								_collisions, _metadataFormat, _layoutPaths,
								manifest);
						if (downloaded) {
							if (idsDownloaded == null) {
								idsDownloaded = new ArrayList<>(1);
							}
							idsDownloaded.add(aid);
							// Keeps the newest stime among downloaded assets for the export
							// record.
							long stime = ne.longValue("stime");
							if (stime > maxStime) {
								maxStime = stime;
							}
						}
					}
					idx = re.longValue("cursor/next", Long.MAX_VALUE);
				}
			} else if (_ids != null) {
				for (AssetContentKey r : _ids) {
					File to = _to;
					if (to.exists() && to.isDirectory()) {
						// The key's own name is used first; otherwise one asset.values.get call
						// fetches it, and a missing name falls back to "__asset_id__" plus the id.
						String name = r.name();
						if (name == null) {
							XmlStringWriter w = new XmlStringWriter();
							w.add("id", new String[] { "version",
									String.valueOf(r.version()) }, r.assetId());
							w.add("xpath", new String[] { "ename", "aname" },
									"name");
							XmlDoc.Element re = cxn.execute(null,
									"asset.values.get", w.document());
							if (re == null) {
								break;
							}
							name = re.stringValue("asset/aname", null);
							if (name == null) {
								name = "__asset_id__" + r.assetId();
							}
						}
						to = new File(to, fileNameComponent(name));
					}
					// Unlike the other sources, each key supplies its own decompress flag.
					boolean downloaded = downloadAsset(cxn, r.assetId(),
							r.version(), to, _lock, _readOnly, _comment,
							r.decompressed(), _nbParents, _collisions,
							_metadataFormat, _layoutPaths, manifest);
					if (downloaded) {
						if (idsDownloaded == null) {
							idsDownloaded = new ArrayList<>(1);
						}
						idsDownloaded.add(r.assetId());
					}
				}
			}

			// licences
			exportLicences(cxn, _to, _licences, manifest);

			
			// export record
			if (_exportRecord != null) {
				// Restricts the record to exactly the downloaded assets; a null id list makes
				// exportRecord return without calling the server.
				exportRecord(cxn, _exportRecord, convertIdsToWhere(idsDownloaded), maxStime);
			}

			// The manifest is finished only after exportLicences has added its licence entries.
			if (manifest != null) {
				manifest.end();
				manifest.save();
				manifest.dispose();
				manifest = null;
			}
			if (_csvTemplate != null) {
				// The CSV goes into _to and covers only the assets downloaded in this run.
				exportCsvFile(cxn, _to, _csvTemplate, convertIdsToWhere(idsDownloaded));
			}

		} finally {
			cxn.close();
		}
	}

	/**
	 * Returns -1 when no export record id is set or the server reports no max value.
	 */
	private long calculateMaxStimeOfCollection(ServerClient.Connection cxn) throws Throwable {
		if (_exportRecord == null || _exportRecord.id() == null) {
			return -1;
		}
		XmlStringWriter w = new XmlStringWriter();
		w.add("where", _where);
		w.add("action", "max");
		w.add("xpath", "stime");
		XmlDoc.Element re = cxn.execute("asset.query", w.document());
		return re.longValue("value", -1);
	}

    /**
     * Prefers the configured name XPath value, then the asset name, then "__asset_id__" plus the
     * id, e.g. id 42 with no names gives "__asset_id__42"; the result is always sanitized.
     */
    private String defaultAssetName(long id, String aname, String ename) {

        return fileNameComponent(ename != null ? ename : aname != null ? aname : "__asset_id__"
                + id);
    }

	/**
	 * Looks up the column map from the named template asset, then runs asset.query with CSV output
	 * and streams the reply into destination/metadata.csv. An existing file leads to a renamed
	 * copy. Each column header is the ename taken from a template entry. Returns without output
	 * when there is no template or it cannot be found.
	 */
	public void exportCsvFile(ServerClient.Connection cxn, File destination,
			String template, String where) throws Throwable {
		if (template == null) {
			return;
		}

		ColumnMap columns = getCsvTemplate(cxn, template);
		if (columns == null) {
			return;
		}

		File dst = new File(destination, "metadata.csv");
		XmlStringWriter w = new XmlStringWriter();
		w.add("where", where);
		w.add("output-format", "csv");
		w.add("action", "get-values");
		for (ColumnMap.Entry e : columns.columns()) {
			w.add("xpath", new String[] { "ename", e.column() }, e.expression());
		}

		// Progress is off, so CSV bytes are not counted toward the asset byte totals.
		ServerClient.OutputConsumer go = new ServerClient.OutputConsumer() {
			protected void consume(XmlDoc.Element re, LongInputStream is)
					throws Throwable {
				contentFileExport("text/csv", dst, is, CollisionProcessing.RENAME, false, false, true, false);
			}
		};

		cxn.execute("asset.query", w.document(), null, go);

	}

	/**
	 * Finds the first asset of the CSV template type with the given name and builds the column map
	 * from its mf-csv-template metadata; a null reply gives null.
	 */
	private ColumnMap getCsvTemplate(ServerClient.Connection cxn,
			String template) throws Throwable {
		if (template == null) {
			return null;
		}
		XmlStringWriter w = new XmlStringWriter();
		w.add("where", "type='application/arc-csv-template'" + " and name='"
				+ StringUtil.escapeQuotes(template, "\\", '\'') + "'");
		w.add("action", "get-meta");
		w.add("size", "1");

		XmlDoc.Element re = cxn.execute("asset.query", w.document(), null, null);
		if (re != null) {
			XmlDoc.Element asset = re.element("asset");
			return ColumnMap.fromArgs(asset.element("meta/mf-csv-template"));

		}
		return null;
	}

	/**
	 * Sends only the optional fields that are set, and omits stime when it is -1. Static, so it
	 * works without a task instance; a null record or null where makes it a no-op.
	 */
	public static void exportRecord(ServerClient.Connection cxn,
			AssetExportRecord exportRecord, String where, long stime) throws Throwable {
		if (exportRecord == null || where == null) {
			return;
		}
		XmlStringWriter w = new XmlStringWriter();
		w.add("where", where);
		if (exportRecord.id() != null) {
			w.add("id", exportRecord.id());
		}
		if (exportRecord.cid() != null) {
			w.add("cid", exportRecord.cid());
		}
		if (exportRecord.model() != null) {
			w.add("model", exportRecord.model());
		}
		if (stime != -1) {
			w.add("stime", stime);
		}
		if (exportRecord.namespace() != null) {
			w.add("namespace", exportRecord.namespace());
		}
		if (exportRecord.note() != null) {
			w.add("note", exportRecord.note());
		}
		if (exportRecord.usage() != null) {
			w.add("usage", exportRecord.usage());
		}
		if (exportRecord.collectionType() != null) {
			w.add("collection-type", exportRecord.collectionType().toString());
		}
		if (exportRecord.meta() != null) {
			w.add(exportRecord.meta());
		}

		cxn.execute("asset.export.record", w.document(), null, null);
	}

	/**
	 * Example: [3, 7] gives "id=3 or id=7"; an empty list gives "" and null gives null.
	 */
	private String convertIdsToWhere(List<Long> ids) {
		if (ids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			sb.append("id=" + ids.get(i));
			if (i < ids.size() - 1) {
				sb.append(" or ");
			}
		}
		return sb.toString();
	}

    /**
     * Does nothing unless licences are set, flagged for file export and non-empty. A licence with
     * content is streamed using the task's collision mode; otherwise its asset metadata is written
     * as XML. Names fall back to "licence_" plus the id, and each licence is recorded in the
     * manifest when one exists.
     */
    private void exportLicences(ServerClient.Connection cxn, File to,
            AssetLicences licences, AssetDownloadManifest manifest)
                    throws Throwable {

        if (licences == null || !licences.exportFiles()
                || !licences.hasLicences()) {
            return;
        }

        File dst = new File(to, LICENCE_FOLDER);
        dst.mkdirs();

        for (AssetLicence licence : licences.licences()) {
            XmlStringWriter w = new XmlStringWriter();
            w.add("id", licence.id());
            // first get details
            XmlDoc.Element re = cxn.execute("asset.get", w.document(), null,
                    null);
            String licenceName = re.stringValue("asset/name");
            if (licenceName == null) {
                licenceName = "licence_" + licence.id();
            }
            boolean hasContent = re.elementExists("asset/content");
            String contentType = re.value("asset/content/type");
            File licencePath = new File(dst, fileNameComponent(licenceName));

            if (hasContent) {
                // export CONTENT
                ServerClient.OutputConsumer go = new ServerClient.OutputConsumer() {
                    protected void consume(XmlDoc.Element re, LongInputStream is)
                            throws Throwable {
                        // Progress is off, so licence files are not counted in the byte totals.
                        contentFileExport(contentType, licencePath, is,
                                _collisions, false, false, true, false);
                    }
                };
                re = cxn.execute("asset.content.get", w.document(), null, go);
            } else {
                // export meta
                licenceMetaExport(licencePath, re.element("asset"));
            }
            if (manifest != null) {
                manifest.addLicence(Long.valueOf(licence.id()), hasContent,
                        licencePath);
            }
        }

    }

    /**
     * Writes the licence asset element as UTF-8 XML, choosing the next free name when dst exists
     * and appending ".xml" when the path lacks it.
     */
    private void licenceMetaExport(File dst, XmlDoc.Element e)
            throws Throwable {
        String path;
        if (dst.exists()) {
            dst = AssetDownloadUtils.nextAvailableFilename(dst);
        }
        String licenceText = e.toString();
        FileOutputStream out = null;
        try {
            path = dst.getAbsolutePath();
            if (!path.endsWith(".xml")) {
                path = path + ".xml";
            }
            out = new FileOutputStream(path);
            out.write(licenceText.getBytes(Charset.forName("utf8")));
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

	/**
	 * Runs queued ops in order; the list is cleared even if one throws, so ops after a failing one
	 * are dropped and none runs twice.
	 */
	protected void doPostOps() throws Throwable {
		if (_postOps == null) {
			return;
		}
		try {
			for (PostOp pop : _postOps) {
				pop.execute();
			}
		} finally {
			_postOps.clear();
		}
	}

	/**
	 * Runs queued abort ops in order and always clears the list afterwards.
	 */
	protected void doPostAbortOps() {
		if (_postAbortOps == null) {
			return;
		}
		try {
			for (PostAbortOp pop : _postAbortOps) {
				pop.execute();
			}
		} finally {
			_postAbortOps.clear();
		}
	}

	/**
	 * A failed task runs the same ops as an aborted one.
	 */
	protected void doPostFailOps() {
		doPostAbortOps();
	}

	/**
	 * Each progress update is added to the counters through downloadedBytes, so the value is
	 * treated as a byte increment. Once the task is aborted the next update throws
	 * AbortedException, which stops the copy midway. The monitor's own abort() always answers
	 * false.
	 */
	private ProgressMonitoredInputStream progressInputStream(LongInputStream is) {
		ProgressMonitoredInputStream pis = new ProgressMonitoredInputStream(
				new ProgressMonitor() {

					@Override
					public boolean abort() {
						return false;
					}

					@Override
					public void begin(int task, long itemTotal) {
					}

					@Override
					public void beginMultiPart(int task, long total) {
					}

					@Override
					public void end(int task) {
					}

					@Override
					public void endMultiPart(int task) {
					}

					@Override
					public void update(long itemProgress) {
						if (aborted()) {
							throw new AbortedException();
						}
						downloadedBytes(itemProgress);
					}
				}, is, true);
		return pis;
	}

	/**
	 * Writes xe beside the content as "<path>.meta.xml". Returns false when there is no format or
	 * element, or under SKIP when the sidecar already exists. RENAME picks a free name that keeps
	 * the suffix.
	 */
	private boolean saveMetadata(File f, String format, XmlDoc.Element xe)
			throws Throwable {
		if (format == null) {
			return false;
		}

		if (xe == null) {
			return false;
		}
		File mf = new File(f.getAbsolutePath() + ARCITECTA_METADATA_FILE_SUFFIX);

		if (mf.exists()) {
			if (_collisions.equals(CollisionProcessing.OVERWRITE)) {
				FileUtil.delete(mf);
			} else if (_collisions.equals(CollisionProcessing.RENAME)) {
				mf = AssetDownloadUtils.nextAvailableFilename(mf,
						ARCITECTA_METADATA_FILE_SUFFIX);
			} else {
				// then collision processing must equal SKIP
				// so don't do anything
				return false;
			}
		}
		// The parent may not exist yet, e.g. when no content file was written for this asset.
		mf.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(mf);
		try {
			String xml = xe.toString();
			os.write(xml.getBytes("UTF-8"));
		} finally {
			os.close();
		}
		return true;
	}

	/**
	 * Returns true only when content or metadata was written and consume stayed true; only then is
	 * the asset added to the manifest and counted as downloaded. One service.execute call batches
	 * the optional lock with the values fetch, so the lock comes before the read.
	 */
	private boolean downloadAsset(ServerClient.Connection cxn, long id,
			int version, File to, boolean lock, boolean readOnly,
			String comment, boolean decompress, int nbParents,
			CollisionProcessing collisions, String metadataFormat,
			List<String> layoutPaths, AssetDownloadManifest manifest)
					throws Throwable {

		// Lets an abort stop the run between assets.
		checkIfAborted();
		XmlStringWriter w = new XmlStringWriter();
		if (lock) {
			w.push("service", new String[] { "name", "asset.lock" });
			w.add("id", new String[] { "version",
					version == 0 ? null : String.valueOf(version), }, id);
			w.pop();
		}
		w.push("service", new String[] { "name", "asset.values.get" });
		w.add("id", new String[] { "version",
				version == 0 ? null : String.valueOf(version), }, id);
		w.add("xpath", new String[] { "ename", "version" }, "version");
		w.add("xpath", new String[] { "ename", "type" }, "type");
		w.add("xpath", new String[] { "ename", "csize" }, "content/size");
		w.add("xpath", new String[] { "ename", "ctype" }, "content/type");
		w.add("xpath", new String[] { "ename", "namespace" }, "namespace");
		w.add("xpath", new String[] { "ename", "licence" }, "licence");
		if (layoutPaths != null) {
			for (String p : layoutPaths) {
				w.add("xpath", new String[] { "ename", "path" }, p);
			}
		}
		w.add("all", true);
		w.pop();

		// Called before the fetch, so the manifest counts every attempt, including assets that end
		// up writing nothing.
		if (manifest != null) {
			manifest.assetProcessed();
		}

		XmlDoc.Element re = cxn.execute("service.execute", w.document());
		XmlDoc.Element valuesResponse = re
				.element("reply[@service='asset.values.get']/response");
		XmlDoc.Element assetValues = valuesResponse.element("asset");
		_currentAssetId = id;
		// The version reported by the server, 0 if absent.
		_currentAssetVersion = assetValues.intValue("version", 0);
		// -1 when the asset has no content, which skips all content export below.
		_currentAssetSize = assetValues.longValue("csize", -1);
		String assetNamespace = assetValues.value("namespace");
		String contentType = assetValues.value("ctype");
		String assetType = assetValues.value("type");
        // Licence ids arrive as strings and are converted to Long for the manifest entry.
        Collection<String> ls = assetValues.values("licence");
        List<Long> licences = null;
        if (ls != null) {
            licences = Transform.transform(ls, new Transformer<String, Long>() {
                @Override
                public Long transform(String id) throws Throwable {
                    return Long.valueOf(id);
                }
            });
        }
		// Layout paths win, then nbParents, then prefix removal. Example: nbParents 2, namespace
		// "/a/b/c" and to /out/x give /out/b/c/x.
		if (layoutPaths != null) {
			String layoutPath = constructFilePathFromStrings(
					(List<String>) assetValues.values("path"));
			if (layoutPath != null) {
				to = addTransformedNamespace(to, layoutPath);
			}
		} else if (nbParents > 0) {
			to = insertParents(to, assetNamespace, nbParents);
		} else if (_removeNsPrefix != null) {
			to = removeNsPrefix(to, assetNamespace, _removeNsPrefix);
		}
		_dst = to;

		_currentFileProcessed = 0L;
		// An unknown size is stored as 0, so currentFileProgress reports NaN for this asset.
		_currentFileSize = _currentAssetSize > 0 ? _currentAssetSize : 0;

		// Mutable holders let the anonymous consumers below write results back; consume starts
		// true and exportedContent false.
		Mutable<Boolean> consume = new Mutable<Boolean>(true);
		Mutable<Boolean> exportedContent = new Mutable<Boolean>(false);

		boolean exportedMetadata = false;
		if (_content) {
			if (_currentAssetSize >= 0) {

				boolean exportOriginalContent = true;
				boolean skipped = true;

				// Transcodes defined for this asset type replace the original content unless one
				// of them sets keepOriginal.
				if (_transcodes != null) {
					if (_transcodes.hasOperations(assetType)) {

						
						exportOriginalContent = false;
						List<AssetTranscode> transcodes = _transcodes.operations(assetType);
						for (AssetTranscode transcode : transcodes) {
						   
    						if(transcode.keepOriginal()) {
    						    exportOriginalContent = true;
    						}
    						w = new XmlStringWriter();
    						w.add("id", new String[] { "version",
    								String.valueOf(version) }, id);
    						w.add("allow-same-mime", true);
    						w.add("atype", transcode.archiveFormat());
    						w.push("transcode");
    						w.add("from", transcode.source());
    						w.add("to", transcode.target());
    						if(transcode.params()!=null) {
        						for(AssetTranscodeParam p: transcode.params()) {
        							w.add("param", new String[] { "name", p.name()}, p.value());
        						}
    						}
    						w.pop();
    
    						// The transcoded file carries the target extension.
    						File file = new File(_dst.getAbsolutePath());
    						// Example: _dst /out/clip.mov with extension "mp4" gives
    						// /out/clip.mov.mp4; a path that already ends with the extension is
    						// kept.
    						if (!_dst.getAbsolutePath().endsWith(transcode.extension())) {
    							file = new File(_dst.getAbsolutePath()
    								+ (transcode.extension().startsWith(".")
    										? transcode.extension() : ("."
    												+ transcode.extension())));
    						}
    
    						boolean skip = false;
    						// Under SKIP a transcode whose target file already exists is not
    						// requested again.
    						if (collisions.equals(CollisionProcessing.SKIP)) {
    							if (!file.exists()) {
    								skipped = false;
    							} else {
    							    skip = true;
    							}
    						}
    						
    						if(!skip) {
        						final File targetFilename = file;
        						ServerClient.OutputConsumer go = new ServerClient.OutputConsumer() {
        							protected void consume(XmlDoc.Element re,
        									LongInputStream is) throws Throwable {
        								ContentFileExportResult result = contentFileExport(
        										contentType, targetFilename, is,
        										collisions, decompress, lock,
        										readOnly, false);
        								if (consume.valueEquals(false)) {
        									consume.set(result.consume());
        								}
        								if (exportedContent.valueEquals(false)) {
        									exportedContent.set(result.exportedContent());
        								}
    
        							}
        						};
        						// Transcoded bytes are written with progress off; the asset's size
        						// is credited as a whole below instead.
        						re = cxn.execute("asset.transcode", w.document(),
        								null, go);
    						}
						}
						// When the original is not also exported, the asset's content size is
						// credited once, as skipped or downloaded, so totals still reach the
						// expected sum.
						if (!exportOriginalContent) {
							// Update progress meter
							if (skipped) {
								skipped(_currentAssetSize);
							} else {
								downloadedBytes(_currentAssetSize);
							}
						}

					}
				}

				// skip() handles SKIP collisions before any request, avoiding the transfer when an
				// equal-size file is already present.
				if (exportOriginalContent) {
					if (!skip(cxn, id, version, _dst, collisions, decompress,
							consume)) {
						w = new XmlStringWriter();
						w.add("id", new String[] { "version",
								String.valueOf(version) }, id);
						// The original is streamed with progress on; contentFileExport may rename
						// _dst when RENAME meets an existing file.
						re = cxn.execute("asset.content.get", w.document(), null,
								new ServerClient.OutputConsumer() {
									protected void consume(XmlDoc.Element re,
											LongInputStream is) throws Throwable {
										ContentFileExportResult result = contentFileExport(
												contentType, _dst, is, collisions,
												decompress, lock, readOnly, true);
										if (consume.value() == false) {
											consume.set(result.consume());
										}
										if (exportedContent.valueEquals(false)) {
											exportedContent.set(result
													.exportedContent());
										}
									}
								});
					}
				}
			}
		}
		// consume is false when existing content was left in place; metadata is then not written
		// and the asset is not counted.
		if (consume.value()) {

			if (metadataFormat != null) {
				XmlStringWriter tw = new XmlStringWriter();
				tw.add("id", new String[] { "version",
						String.valueOf(version) }, id);
				// Other formats go through a transform profile; the native format asks for full
				// geo shapes instead.
				if (!metadataFormat.equals(ARCITECTA_ASSET_METADATA_FORMAT)) {
					tw.push("transform");
					tw.add("profile", metadataFormat);
					tw.pop();
				} else {
					tw.add("get-full-geo-shape", true);
				}
				XmlDoc.Element transformed = cxn.execute("asset.get",
						tw.document());
				// Uses _dst after any rename, so the sidecar name matches the content file
				// actually written.
				exportedMetadata = saveMetadata(_dst, metadataFormat,
						transformed.elementAt(0));
			}
			if (exportedMetadata || exportedContent.valueEquals(true)) {
				if (manifest != null) {
					manifest.addAsset(_currentAssetId, _currentAssetVersion,
							assetNamespace, _currentAssetSize, licences, _dst);
				}
				downloaded();
				return true;
			}
		}
		return false;
	}

	/**
	 * Only acts under SKIP. An existing directory is deleted unless decompress is set and the
	 * content is an archive. An existing file is deleted when decompress is set and the content is
	 * an archive. Otherwise a file whose length equals the server's total is kept: it is counted
	 * as skipped, consume becomes false, and the method returns true.
	 */
	private boolean skip(ServerClient.Connection cxn, long id, int version,
			File dst, CollisionProcessing collisions, boolean decompress,
			Mutable<Boolean> consume) throws Throwable {

		boolean skip = false;
		if (!collisions.equals(CollisionProcessing.SKIP)) {
			return false;
		}
		if (dst.exists()) {
			if (dst.isDirectory()) {
				if (decompress) {
					XmlStringWriter w = new XmlStringWriter();
					w.add("id", new String[] { "version",
							String.valueOf(version) }, id);
					XmlDoc.Element re = cxn.execute("asset.content.size",
							w.document());
					String type = re.value("total/@type");
					if (!ArchiveRegistry.isAnArchive(type)) {
						FileUtil.deleteAll(dst);
					}
				} else {
					FileUtil.deleteAll(dst);
				}
			} else {
				XmlStringWriter w = new XmlStringWriter();
				w.add("id", new String[] { "version",
						String.valueOf(version) }, id);
				XmlDoc.Element re = cxn.execute("asset.content.size",
						w.document());
				boolean isArchive = false;
				if (decompress) {
					String type = re.value("total/@type");
					if (ArchiveRegistry.isAnArchive(type)) {
						FileUtil.delete(dst);
						isArchive = true;
					}
				}
				if (!isArchive) {
					long size = re.longValue("total");
					if (size == dst.length()) {
						skipped(_currentAssetSize);
						skip = true;
						consume.set(false);
					}
				}
			}
		}

		return skip;
	}

    /**
     * Archive content with decompress set is extracted; everything else is copied as one file,
     * honouring the collision mode. In both paths the stream is read to its end. consume turns
     * false only under SKIP when an existing file has the same length as the stream.
     */
    private ContentFileExportResult contentFileExport(String contentType,
            File dst, LongInputStream is, CollisionProcessing collisions,
            boolean decompress, boolean lock, boolean readOnly,
            boolean progress) throws Throwable {
        ContentFileExportResult result = new ContentFileExportResult();
        result.setConsume(true);
        result.setExportedContent(false);

        NamedMimeType type = contentType == null ? null
                : new NamedMimeType(contentType);

        if (decompress && type != null
                && ArchiveRegistry.isAnArchive(type)) {

            // try for decompression
            if (is != null) {
                ProgressMonitoredInputStream pis = progressInputStream(is);
                ArchiveInput ai = ArchiveRegistry.createInput(
                        new NonCloseInputStream(pis), type);
                try {
                    // Files of locked assets are never marked read-only.
                    boolean makeReadOnly = lock ? false : readOnly;
                    if (!_includeAssetName) {
                        // Without the asset name, entries go into the parent directory, e.g.
                        // /out/pack.zip extracts into /out.
                        dst = dst.getParentFile();
                    }
                    // Passing this as the terminator counts extracted entries and bytes through
                    // the checkIfTerminated callbacks; a positive return marks content as
                    // exported.
                    long nb = ArchiveExtractor.extract(ai, dst, true,
                            collisions.equals(CollisionProcessing.OVERWRITE),
                            makeReadOnly, this);
                    if (nb > 0) {
                        result.setExportedContent(true);
                    }
                } finally {
                    ai.close();
                }
                // Reads whatever the extractor left in the stream, so the remaining bytes also
                // pass through the progress monitor.
                ArchiveInput.discardToEndOfStream(pis);
            }
        } else {
            // There is actually some content
            if (is != null) {
                File pd = dst.getParentFile();
                if (pd != null && !pd.exists()) {
                    if (!pd.mkdirs()) {
                        throw new Exception(
                                "Failed to make directory for export: " + pd);
                    }
                }
                if (dst.exists()) {
                    // There is an existing file with this path
                    switch (collisions) {
                    case OVERWRITE:
                        // delete existing then proceed as normal
                        FileUtil.delete(dst);
                        break;
                    case RENAME:
                        File newDest = AssetDownloadUtils
                                .nextAvailableFilename(dst);
                        // Identity comparison updates the task's current path only when the rename
                        // affects the asset's own file, not a transcode, licence or CSV target.
                        if (dst == _dst) {
                            _dst = newDest;
                        }
                        dst = newDest;
                        break;
                    case SKIP:
                        // save copy time if same size
                        if (dst.length() == is.length()) {
                            result.setConsume(false);
                        }
                        break;
                    default:
                        break;
                    }
                }
                if (result.consume()) {
                    if (progress) {
                        StreamCopy.copy(progressInputStream(is), dst);
                    } else {
                        StreamCopy.copy(is, dst);
                    }
                    result.setExportedContent(true);
                } else {
                    // Content that is not saved is still read to the end and discarded.
                    StreamCopy.copy(is, new NullOutputStream());
                }
                // The read-only flag applies only to files of assets that were not locked.
                if (!lock) {
                    if (readOnly) {
                        dst.setReadOnly();
                    }
                }

            }
        }
        return result;
    }

	/**
	 * Example: prefix "/a" and namespace "/a/b" give directory b under the target's parent. A
	 * namespace equal to the prefix adds no directories, and one not starting with it is kept in
	 * full.
	 */
	private File removeNsPrefix(File f, String ns, String prefix) {
		if (ns.equals(prefix)) {
			return insertParents(f, "", Integer.MAX_VALUE);
		}
		if (ns.startsWith(prefix)) {
			ns = ns.substring(prefix.length());
		}
		return insertParents(f, ns, Integer.MAX_VALUE);
	}

	/**
	 * Keeps the last nb namespace components, e.g. ns "/x/y/z", nb 2 and f /out/f skip "x" and
	 * give /out/y/z/f; each component is sanitized.
	 */
	private File insertParents(File f, String ns, int nb) {

		StringTokenizer st = new StringTokenizer(ns, "/");
		int nbt = st.countTokens();
		// Skip the prefix of the namespace
		for (int skip = nbt - nb; skip > 0; skip--) {
			st.nextToken();
		}
		File nf = f.getParentFile();
		// Insert nb directories from the namespace
		for (int i = 0; i < nb && st.hasMoreTokens(); i++) {
			nf = new File(nf, fileNameComponent(st.nextToken()));
		}
		nf = new File(nf, f.getName());

		return nf;
	}

	/**
	 * Inserts the layout path between the target's parent and its file name, e.g. "/2020/cam" with
	 * /out/f gives /out/2020/cam/f.
	 */
	private File addTransformedNamespace(File f, String layoutPath) {
		File nf = f.getParentFile();
		nf = new File(nf, layoutPath);
		nf = new File(nf, f.getName());
		return nf;
	}

	/**
	 * Extractor callback that counts one entry; neither callback ever stops extraction.
	 */
	@Override
	public void checkIfTerminatedAfterEntry() throws Throwable {
		_totalDecompressed += 1;
	}

	/**
	 * Extractor callback that adds the bytes decompressed for the current entry.
	 */
	@Override
	public void checkIfTerminatedProcessed(long decompressed) throws Throwable {
		_totalBytesDecompressed += decompressed;
	}

	/**
	 * Runs the op at once if the task has completed, otherwise queues it for doPostOps;
	 * synchronized so the check and the queueing happen together.
	 */
	public synchronized void executeWhenDownloaded(PostOp pop) throws Throwable {
		if (super.completed()) {
			pop.execute();
		} else {
			if (_postOps == null) {
				_postOps = new Vector<PostOp>();
			}
			_postOps.add(pop);
		}
	}

	/**
	 * Runs the op at once if the task has been aborted, otherwise queues it for doPostAbortOps.
	 */
	public synchronized void executeWhenAborted(PostAbortOp pop)
			throws Throwable {
		if (super.aborted()) {
			pop.execute();
		} else {
			if (_postAbortOps == null) {
				_postAbortOps = new Vector<PostAbortOp>();
			}
			_postAbortOps.add(pop);
		}
	}

	/**
	 * Builds the relative path under which the contents should be saved from
	 * the evaluated metadata paths.
	 * 
	 * @param paths
	 * @return The string to append to the path or NULL if no mapped strings
	 *         are found.
	 * @throws Throwable
	 */
	public static String constructFilePathFromStrings(List<String> paths)
			throws Throwable {
		// Example: ["2020", "/a/b", null, "x"] maps to ["2020", "/a/b"] and yields "/2020/a_b";
		// entries that filter to empty are dropped, and a list starting with null gives null.
		List<String> mappedPaths = constructMappedStrings(paths);
		if (mappedPaths != null) {
			StringBuilder sb = new StringBuilder();
			for (String s : mappedPaths) {
				s = filtered(s);
				if ((s != null) && (s.length() > 0)) {
					sb.append(String.format("/%s", s));
				}
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * If all paths evaluate to non-null values then this result is returned.
	 * The first null element that is found is used to indicate that the mapping
	 * process should stop.
	 * 
	 * @param paths
	 * @return The list of mapped strings
	 * @throws Throwable
	 */
	public static List<String> constructMappedStrings(List<String> paths)
			throws Throwable {
		List<String> mappedPaths = null;
		// Stops at the first null, so later paths are ignored even if they have values.
		for (String p : paths) {
			if (p == null) {
				break;
			} else {
				if (mappedPaths == null) {
					mappedPaths = new ArrayList<String>();
				}
				mappedPaths.add(p);
			}
		}
		return mappedPaths;
	}

	/**
	 * Drops one leading slash and replaces the remaining slashes and "!" with "_", e.g. "/a/b!c"
	 * gives "a_b_c".
	 */
	private static String filtered(String s) {
		if (s.startsWith("/")) {
			s = s.substring(1);
		}
		s = s.replace("/", "_");
		s = s.replace("!", "_");
		return fileNameComponent(s);
	}

	/**
	 * Replaces '/' and the platform separator with '_', and turns "." or ".." into underscores, so
	 * each name stays a single path component.
	 */
	private static String fileNameComponent(String s) {
		s = s.replace('/', '_').replace(File.separatorChar, '_');
		if (s.equals(".") || s.equals("..")) {
			return s.replace('.', '_');
		}
		return s;
	}

	@Override
	public Direction direction() {
		return Direction.DOWN;
	}

	@Override
	public long nbFilesSkipped() {
		return _totalSkipped;
	}

	/**
	 * Counts downloaded assets only; skipped ones are reported by nbFilesSkipped.
	 */
	@Override
	public long nbFilesProcessed() {
		return _totalDownloaded;
	}

	/**
	 * Falls back to the absolute path when the canonical path cannot be resolved.
	 */
	@Override
	public String currentFile() {
		if (_dst == null) {
			return null;
		}
		try {
			return _dst.getCanonicalPath();
		} catch (IOException e) {
			return _dst.getAbsolutePath();
		}
	}

	@Override
	public long totalSize() {
		return _totalBytes;
	}

	@Override
	public long totalSizeProcessed() {
		return _totalBytesProcessed;
	}

	/**
	 * Computed once and cached. When both namespaces and ids are set, the id name wins because it
	 * is assigned last; with neither, the result is an empty string.
	 */
	@Override
	public String origin() {
		if (_origin != null) {
			return _origin;
		}
		if (CollectionUtil.isNotEmpty(_nss)) {
			_origin = "Namespace = " + _nss.iterator().next();
		}
		if (CollectionUtil.isNotEmpty(_ids)) {
			_origin = "Asset name = " + _ids.iterator().next().name();
		}
		if (_origin == null) {
			_origin = "";
		}
		return _origin;
	}

	/**
	 * Cancelling is an abort, which the progress monitor and checkIfAborted pick up.
	 */
	@Override
	public void cancel() throws Throwable {
		abort();
	}

	@Override
	public void addStateChangeListener(TaskStateChangeListener listener) {
		super.addStateChangeListener(listener);
	}

	/**
	 * Starting submits the task, whose execution runs doExecute.
	 */
	@Override
	public void start() throws Throwable {
		submit();

	}

	/**
	 * Example: 512 of 2048 bytes processed gives 0.25.
	 */
	@Override
	public double currentFileProgress() {
		if (_currentFileSize == 0) {
			return Double.NaN;
		}
		return ((double) _currentFileProcessed) / ((double) _currentFileSize);
	}

	@Override
	public long startTime() {
		return _startTime;
	}

	@Override
	public QuantityType quantityType() {
		return QuantityType.BYTE;
	}

}
