package arc.mf.dtype;

/**
 * A value given by name (a symbol) rather than literally, resolved by the data type's symbolic
 * values.
 */
public class SymbolicValue {

    private String _symbol;

    public SymbolicValue(String symbol) {
        _symbol = symbol;
    }

    @Override
    public String toString() {
        return _symbol;
    }

}
