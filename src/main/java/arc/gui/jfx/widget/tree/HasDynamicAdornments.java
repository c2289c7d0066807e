/*
 * Lets listeners register and unregister for adornment change notifications.
 */
package arc.gui.jfx.widget.tree;

public interface HasDynamicAdornments {

	public void addAdornmentChangeListener(AdornmentChangeListener acl);
	public void removeAdornmentChangeListener(AdornmentChangeListener acl);
	
}
