package arc.mf.dtype;

/**
 * A reference to an object of the form &lt;object type&gt;:&lt;reference type&gt;:&lt;reference&gt;.
 */
public class ObjectIdentifier {

    private String _objectType;
    private String _referenceType;
    private String _reference;

    public ObjectIdentifier(String objectType, String referenceType, String reference) {
        _objectType = objectType;
        _referenceType = referenceType;
        _reference = reference;
    }

    /**
     * Throws if the text does not have the three parts (the reference may itself hold colons).
     */
    public static ObjectIdentifier parse(String s) throws Throwable {
        String[] ps = s.split(":", 3);
        if (ps.length != 3 || ps[0].isEmpty() || ps[1].isEmpty() || ps[2].isEmpty()) {
            throw new Exception("Expected <object type>:<reference type>:<reference>, found: " + s);
        }
        return new ObjectIdentifier(ps[0], ps[1], ps[2]);
    }

    @Override
    public String toString() {
        return _objectType + ":" + _referenceType + ":" + _reference;
    }

}
