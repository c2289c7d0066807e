package arc.mf.widgets.sink;

import arc.mf.client.ServerClient;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.mf.model.sink.SinkRef;
import arc.mf.widgets.asset.transfer.TransferManager;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the sink transfers still running on the server (say, from an earlier session) and shows
 * them in the transfer list. service.background.describe gives <code>task*</code> with
 * <code>@id</code>, <code>@service</code>, <code>state</code> and the <code>args</code> the service
 * was started with; those of SinkTransferMessage.SERVICE that have not finished are attached, each
 * once per session.
 */
public class SinkTransferDiscovery {

	public static final ServiceRef BACKGROUND_DESCRIBE = new ServiceRef("service.background.describe");

	private static final Set<Long> _attached = new HashSet<Long>();

	/**
	 * Marks a background service as shown. False if it already was.
	 */
	static synchronized boolean attach(long id) {
		return _attached.add(id);
	}

	public static void discover() throws Throwable {
		BACKGROUND_DESCRIBE.call(new ServiceTransform<Void>() {
			@Override
			public Void transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {
				List<XmlDoc.Element> tes = se == null ? null : se.elements("task");
				if (tes == null) {
					return null;
				}
				for (XmlDoc.Element te : tes) {
					String state = te.stringValue("state", "pending");
					if (!SinkTransferMessage.SERVICE.equals(te.value("@service")) || state.equals("completed")
							|| state.equals("failed") || state.equals("aborted")) {
						continue;
					}
					long id = te.longValue("@id");
					String sink = te.value("args/sink/name");
					if (sink != null && attach(id)) {
						reattach(id, sink, te.value("args/where"));
					}
				}
				return null;
			}
		}).execute();
	}

	/**
	 * The task counts items, so the assets with content that the query selects are counted first.
	 */
	private static void reattach(final long id, final String sink, String where) throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		w.add("where", where == null ? "asset has content" : "(" + where + ") and asset has content");
		w.add("action", "count");
		AssetServices.ASSET_QUERY.call(w.document(), new ServiceTransform<Void>() {
			@Override
			public Void transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {
				long n = se == null ? 0 : se.longValue("value", 0);
				TransferManager.addTask(new SinkTransferTask(id, new SinkRef(sink), 0, n));
				return null;
			}
		}).execute();
	}
}
