package arc.mf.widgets.asset.transcode;

import arc.mf.client.ServerClient;
import arc.mf.client.future.Future;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

/**
 * The server's transcoding services as used by the client.
 */
public class SvcTranscode {

	public static final ServiceRef DESCRIBE = new ServiceRef("asset.transcode.describe");

	/**
	 * The transcodings offered for the assets the query selects: asset.transcode.describe :where W.
	 * A null reply gives a null profile.
	 */
	public static Future<TranscodeProfile> describe(String where) throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		w.add("where", where);
		String args = w.document();
		return DESCRIBE.call(args, new ServiceTransform<TranscodeProfile>() {
			@Override
			public TranscodeProfile transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {
				return se == null ? null : new TranscodeProfile(se);
			}
		});
	}
}
