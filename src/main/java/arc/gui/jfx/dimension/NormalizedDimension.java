package arc.gui.jfx.dimension;

/**
 * Scales its input by a stored factor, so 0.5 turns 300 into 150, and ONE returns the input
 * unchanged.
 */
public class NormalizedDimension implements Dimension {
	
	public static final NormalizedDimension ONE = new NormalizedDimension(1.0);

	private double _value;

	public NormalizedDimension(double value) {
		_value = value;
	}

	@Override
	public double transform(double v) {
		return _value * v;
	}

	public double value() {
		return _value;
	}

	@Override
	public String toString() {
		return String.valueOf(_value);
	}

}
