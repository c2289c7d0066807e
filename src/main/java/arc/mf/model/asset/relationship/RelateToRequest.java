package arc.mf.model.asset.relationship;

import arc.mf.model.asset.AssetRef;

/**
 * Asks that imported assets be related (by a relationship type) to an asset.
 */
public class RelateToRequest {

    private RelationshipTypeRef _type;
    private AssetRef _to;

    public RelateToRequest(RelationshipTypeRef type, AssetRef to) {
        _type = type;
        _to = to;
    }

    public RelationshipTypeRef type() {
        return _type;
    }

    public AssetRef to() {
        return _to;
    }

}
