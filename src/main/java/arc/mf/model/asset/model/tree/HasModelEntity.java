package arc.mf.model.asset.model.tree;

/**
 * Something that belongs to a model entity, named by entityName().
 */
public interface HasModelEntity {

    String entityName();

}
