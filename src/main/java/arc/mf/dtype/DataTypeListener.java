package arc.mf.dtype;

/**
 * Told when a data type's definition changes.
 */
public interface DataTypeListener {

    void modified(DataType type);

}
