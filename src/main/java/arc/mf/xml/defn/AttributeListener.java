package arc.mf.xml.defn;

/**
 * Told when an attribute definition is modified.
 */
public interface AttributeListener {

    void modified(Attribute a);

}
