/*
 * Abstract base for embedded fragments that holds a path and a kind. ASSET is the only kind.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

public abstract class EmbeddedFragment {
	
	private String _path;
	private Type _type;
	
	public static enum Type {
		ASSET
	};
	
	public EmbeddedFragment(EmbeddedFragment.Type type, String path) {
		_path = path;
		_type = type;
	}
	
	public EmbeddedFragment(String type, String path) {
		// The name is upper-cased first, so "asset" gives ASSET. A null name throws
		// NullPointerException, and an unknown name throws IllegalArgumentException.
		this(Type.valueOf(type.toUpperCase()), path);
	}
	
	public EmbeddedFragment(XmlDoc.Element xe) throws Throwable {
		this(xe.value("type"), xe.value("path"));
	}
	
	public String path() {
		return _path;
	}
	
	public EmbeddedFragment.Type type() {
		return _type;
	}
		
}
