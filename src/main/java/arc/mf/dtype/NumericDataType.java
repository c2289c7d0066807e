package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;

import java.util.List;

/**
 * Base of the number types: they offer the numeric operators.
 */
public abstract class NumericDataType extends DataType {

    public NumericDataType(String type) {
        super(type);
    }

    @Override
    public boolean isNumericType() {
        return true;
    }

    @Override
    public List<Operator> operators() {
        return StandardOperators.NUMERIC_OPERATORS;
    }

}
