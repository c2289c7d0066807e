/*
 * Names the kinds of link one term can have to another, found case-insensitively from a type
 * string.
 */
package arc.mf.model.dictionary;

public enum Relationship {
	CORRECTION	,
	VARIANT		,
	GRAMMAR		,
	PLURAL		,
	SINGULAR	,
	BROADER		,
	NARROWER	;
	
	public static Relationship relationship(String name){
		if(name == null){
			return null;
		}
		Relationship rs[] = Relationship.values();
		for(Relationship r:rs){
			if(r.name().equalsIgnoreCase(name)){
				return r;
			}
		}
		return null;
	}
}
