/*
 * Describes a service called when assets are dropped, built from XML with a service name and
 * label. It keeps the argument names for source and target, which default to "from" and "to". The
 * addArgs overloads write asset ids under those names.
 */
package arc.mf.model.asset.model;

import arc.mf.model.asset.AssetRef;
import arc.mf.model.service.ServiceRef;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Collection;

public class DropService extends ServiceRef {

	private String _fromArgName;
	private String _toArgName;

	public DropService(XmlDoc.Element xe) throws Throwable {

		super(xe.value("service-name"), xe.value("label"), null, null);

		_fromArgName = xe.stringValue("from-arg", "from");
		_toArgName = xe.stringValue("to-arg", "to");
	}

	public void addArgs(XmlWriter w, AssetRef from, AssetRef to)
			throws Throwable {

		addArgs(w, from.id(), to.id());
	}

	public void addArgs(XmlWriter w, long from, long to) throws Throwable {

		w.add(_fromArgName, from);
		w.add(_toArgName, to);
	}

	public void addArgs(XmlWriter w, Collection<AssetRef> from, AssetRef to)
			throws Throwable {

		// Writes one source argument for each asset, in iteration order, and then a single target
		// argument.
		for (AssetRef a : from) {
			w.add(_fromArgName, a.id());
		}
		w.add(_toArgName, to.id());
	}

	public Collection<String> idArgs() {

		// Lists the argument names that carry asset ids, leaving out any that are null.
		Collection<String> args = new ArrayList<String>(2);
		if (_fromArgName != null) {
			args.add(_fromArgName);
		}
		if (_toArgName != null)
			args.add(_toArgName);

		return args;
	}
}
