/*
 * Ignores its input and returns the same integer every time; FixedDimension(50) turns 300 into 50.
 */
package arc.gui.jfx.dimension;

public class FixedDimension implements Dimension {

	private int _value;

	public FixedDimension(int value) {
		_value = value;
	}

	public int value() {
		return _value;
	}

	@Override
	public double transform(double v) {
		return _value;
	}

	@Override
	public String toString() {
		return String.valueOf(_value);
	}

}
