/*
 * Holds a query where-clause with an optional name and an expected result total, where -1 means
 * the total is not known. The shorter constructors chain down to the three-argument one, which
 * sets all three fields.
 */
package arc.mf.model.asset;

import arc.utils.ObjectUtil;

public class AssetQueryWhereClause {

	public static final String TRANSFER_TYPE = "arc:assetquerywhereclause";

	private String _where;
	private long _total;
	private String _name;
	
	public AssetQueryWhereClause(String where) {
		this(where,-1);
	}
	/**
	 * Builds a clause selecting one asset, with a total of 1; asset 42 gives "id=42".
	 */
	public AssetQueryWhereClause (AssetRef id) {
		this("id="+id.id(),1);
	}
	public AssetQueryWhereClause(String where, long total) {
		this(null,where,total);
	}
	
	public AssetQueryWhereClause(String name, String where,long total) {
		_name = name;
		_where = where;
		_total = total;
	}
	
	/**
	 * An overload rather than an override of equals(Object), so it is chosen only when the
	 * argument's static type is AssetQueryWhereClause; it compares where, total and name.
	 */
	public boolean equals(AssetQueryWhereClause ow) {
		if(!ObjectUtil.equals(_where, ow._where)) {
			return false;
		}
		if(_total != ow._total) {
			return false;
		}
		if(!ObjectUtil.equals(_name, ow._name)) {
			return false;
		}
		return true;
	}
	
	public String where() {
		return _where;
	}

	public long total() {
		return _total;
	}
	
	public String name() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
}
