package arc.gui.jfx.widget.tip;

/**
 * Interface that can be used to provide tooltips on object managed widgets.
 */
public interface ToolTip<T> {

	/**
	 * Builds the tip for obj and passes the result to h; any Throwable may escape.
	 */
	public void generate(T obj, ToolTipHandler h) throws Throwable;

}
