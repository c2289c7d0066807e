package arc.gui.jfx.dnd;

import arc.mf.client.util.Fuzzy;

/**
 * Answers whether an item may be dropped, as a three-valued Fuzzy plus an optional reason.
 */
public class DropCheck {

	public static final DropCheck CAN = new DropCheck(Fuzzy.YES);

	public static final DropCheck CANNOT = new DropCheck(Fuzzy.NO);

	public static final DropCheck MAYBE = new DropCheck(Fuzzy.MAYBE);

	private Fuzzy _can;
	private String _why;

	public DropCheck(Fuzzy can) {
		this(can, null);
	}

	public DropCheck(Fuzzy can, String why) {
		_can = can;
		_why = why;
	}

	/**
	 * Maps true to YES and false to NO, so MAYBE can only be built through the Fuzzy constructors
	 * or the shared constant.
	 */
	public DropCheck(boolean can, String why) {
		this(can ? Fuzzy.YES : Fuzzy.NO, why);
	}

	public Fuzzy canDrop() {
		return _can;
	}

	public String why() {
		return _why;
	}

}
