package arc.gui.style;

import arc.gui.jfx.colour.Colour;

/**
 * Mutable shadow description; one shadow may hold a second one as its inset.
 */
public class BoxShadow {

	private double _hoffset;
	private double _voffset;
	private double _blurDistance;
	private double _spread;
	private Colour _colour;
	private BoxShadow _inset;
	private boolean _isInset;

	/**
	 * 
	 * @param hoffset
	 *            Horizontal offset
	 * @param voffset
	 *            Vertical offset
	 * @param blurDistance
	 *            The distance for the shadow to blur over.
	 * @param spread
	 *            Spread radius.
	 * @param colour
	 *            The colour at the center of the shadow.
	 */
	public BoxShadow(double hoffset, double voffset, double blurDistance, double spread, Colour colour) {
		_hoffset = hoffset;
		_voffset = voffset;
		_blurDistance = blurDistance;
		_spread = spread;
		_colour = colour;
	}
	
	/**
	 * Add an inset
	 * @param inset
	 * @return
	 */
	public BoxShadow withInset(BoxShadow inset) {
		// A null inset throws NullPointerException, since it is dereferenced to set the flag.
		// Returns this for chaining.
		_inset = inset;
		inset.setIsInset(true);
		return this;
	}
	
	/**
	 * Set if this is an inset.
	 * @param b
	 */
	public void setIsInset(boolean b) {
		_isInset = b;
	}

	public boolean isInset() {
		return _isInset;
	}

	public double horizontalOffset() {
		return _hoffset;
	}

	public void setHoffset(double hoffset) {
		_hoffset = hoffset;
	}

	public double verticalOffset() {
		return _voffset;
	}

	public void setVerticalOffset(double voffset) {
		_voffset = voffset;
	}

	public double blurDistance() {
		return _blurDistance;
	}

	public void setBlurDistance(double blurDistance) {
		_blurDistance = blurDistance;
	}

	public double spread() {
		return _spread;
	}

	public void setSpread(double spread) {
		_spread = spread;
	}

	public Colour colour() {
		return _colour;
	}

	public void setSolour(Colour colour) {
		_colour = colour;
	}

	/**
	 * Null until withInset has been called.
	 */
	public BoxShadow insetShadow() {
		return _inset;
	}
	
	/**
	 * Convenience. Sets isInset to true and returns this.
	 * @return
	 */
	public BoxShadow inset() {
		// Unlike withInset, this flags this shadow itself instead of storing a second one.
		setIsInset(true);
		return this;
	}

}
