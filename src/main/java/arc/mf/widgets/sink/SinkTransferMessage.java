package arc.mf.widgets.sink;

import arc.mf.model.type.MimeTypeRef;
import arc.mf.object.BackgroundObjectMessage;
import arc.mf.object.BackgroundObjectMessageResponse;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

/**
 * Sends the assets a query selects to a sink, in the background on the server:
 * <code>sink.send :where W :sink &lt;name/&gt; &lt;arg name=".."/&gt;* :transcode*</code>, where
 * each transcode element (from, to, param*) says how assets of one source type are transcoded on
 * the way. The background service id is remembered so discovery does not attach to it twice.
 */
public class SinkTransferMessage extends BackgroundObjectMessage {

	public static final String SERVICE = "sink.send";

	/**
	 * The transcoding chosen for one source type; a null type or null arguments mean the assets go
	 * as they are.
	 */
	public static class TranscodeSet {
		private XmlDoc.Element _transcode;

		public TranscodeSet(MimeTypeRef from, XmlDoc.Element transcode) {
			_transcode = transcode;
		}

		public XmlDoc.Element transcode() {
			return _transcode;
		}
	}

	private String _where;
	private List<TranscodeSet> _ts;
	private XmlDoc.Element _sink;

	/**
	 * The totals are those the transfer task shows; they are not sent.
	 */
	public SinkTransferMessage(String where, List<TranscodeSet> ts, XmlDoc.Element sink, long totalSize,
			long totalAssets) {
		_where = where;
		_ts = ts;
		_sink = sink;
	}

	@Override
	public void send(final BackgroundObjectMessageResponse rh) throws Throwable {
		super.send(new BackgroundObjectMessageResponse() {
			@Override
			public void responded(Long id) throws Throwable {
				if (id != null) {
					SinkTransferDiscovery.attach(id);
				}
				if (rh != null) {
					rh.responded(id);
				}
			}
		});
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("where", _where);
		w.add(_sink, true);
		if (_ts != null) {
			for (TranscodeSet t : _ts) {
				if (t.transcode() != null) {
					w.add(t.transcode(), true);
				}
			}
		}
	}

	@Override
	protected String messageServiceName() {
		return SERVICE;
	}

	@Override
	protected String objectTypeName() {
		return "Sink transfer";
	}

	@Override
	protected String idToString() {
		return null;
	}
}
