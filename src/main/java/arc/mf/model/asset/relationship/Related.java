package arc.mf.model.asset.relationship;

import arc.mf.model.asset.AssetRef;

/**
 * One relationship of an asset: its type and the related asset.
 */
public class Related {

    private RelationshipTypeRef _type;
    private AssetRef _asset;

    public Related(RelationshipTypeRef type, AssetRef asset) {
        _type = type;
        _asset = asset;
    }

    public RelationshipTypeRef type() {
        return _type;
    }

    public AssetRef asset() {
        return _asset;
    }

}
