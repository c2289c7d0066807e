package arc.mf.widgets.asset.transcode;

import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.mf.client.future.Future;
import arc.mf.dtype.DataType;
import arc.mf.dtype.DataTypeRegistry;
import arc.mf.dtype.StringType;
import arc.mf.model.type.MimeType;
import arc.mf.model.type.MimeTypeRef;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transcodings the server offers for a set of assets, read from asset.transcode.describe:
 * <code>from*</code> (<code>@type</code>) each holding <code>to*</code> (<code>@type</code>) with
 * the transcoder's settings as <code>arg*</code> (<code>@name</code>, <code>@type</code> a data
 * type name, default string, <code>@min-occurs</code> default 0, text the description).
 */
public class TranscodeProfile {

	/**
	 * The settings of one transcoding, shown as a form.
	 */
	public static class Options {

		private List<XmlDoc.Element> _args;
		private Form _form;

		Options(XmlDoc.Element to) throws Throwable {
			_args = to.elements("arg");
		}

		/**
		 * Built on the first call and kept, so edits stay with it. Null when the transcoding takes
		 * no settings.
		 */
		public Form form() throws Throwable {
			if (_form == null && _args != null) {
				Form f = new Form();
				for (XmlDoc.Element a : _args) {
					String t = a.stringValue("@type", "string");
					DataType dt = DataTypeRegistry.isRegisteredType(t) ? DataTypeRegistry.instantiate(t)
							: StringType.DEFAULT;
					f.add(new Field<Object>(a.value("@name"), dt, a.value(), a.intValue("@min-occurs", 0), 1));
				}
				_form = f;
			}
			return _form;
		}
	}

	private Map<MimeTypeRef, Map<MimeTypeRef, Options>> _froms = new LinkedHashMap<MimeTypeRef, Map<MimeTypeRef, Options>>();

	public TranscodeProfile(XmlDoc.Element re) throws Throwable {
		List<XmlDoc.Element> fes = re.elements("from");
		if (fes == null) {
			return;
		}
		for (XmlDoc.Element fe : fes) {
			Map<MimeTypeRef, Options> tos = new LinkedHashMap<MimeTypeRef, Options>();
			List<XmlDoc.Element> tes = fe.elements("to");
			if (tes != null) {
				for (XmlDoc.Element te : tes) {
					tos.put(new MimeTypeRef(te.value("@type")), new Options(te));
				}
			}
			_froms.put(new MimeTypeRef(fe.value("@type")), tos);
		}
	}

	/**
	 * The source types, in the server's order.
	 */
	public Collection<MimeTypeRef> fromMimeTypes() {
		return new ArrayList<MimeTypeRef>(_froms.keySet());
	}

	/**
	 * The target types of a source type with their settings; null for a type not offered.
	 */
	public Map<MimeTypeRef, Options> options(MimeTypeRef from) {
		return _froms.get(from);
	}

	public Future<List<MimeType>> resolveMimeTypes() throws Throwable {
		return MimeTypeRef.resolveMany(_froms.keySet());
	}
}
