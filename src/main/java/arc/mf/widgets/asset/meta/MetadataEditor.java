package arc.mf.widgets.asset.meta;

import arc.gui.ValidatedInterfaceComponent;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.xml.XmlWriter;

import java.util.List;

import javafx.scene.Node;

/**
 * Base for editors holding several metadata definitions. The allow flags relax validation for
 * missing mandatory items and for invalid items.
 */
public abstract class MetadataEditor extends ValidatedInterfaceComponent {

	public abstract boolean allowMissingMandatory();

	public abstract void setAllowMissingMandatory(boolean allow)
			throws Throwable;

	public abstract boolean haveMissingMandatory();

	public abstract boolean allowInvalid();

	public abstract void setAllowInvalid(boolean allow) throws Throwable;

	public abstract boolean haveInvalid();

	/**
	 * The toggle setters control whether the user can change the allow flags in the editor.
	 */
	public abstract void setShowMissingMandatoryToggle(boolean show)
			throws Throwable;

	public abstract void setShowAllowInvalidToggle(boolean show)
			throws Throwable;

	public abstract void add(List<? extends MetadataDefinition> definitions)
			throws Throwable;

	public abstract void remove(List<? extends MetadataDefinition> definitions)
			throws Throwable;

	/**
	 * @return a view of the modifications to the metadata. This should be
	 *         null if no modifications to any of the contained metadata
	 *         definitions have been made.
	 */
	public abstract Node modifications();

	public abstract void removeAll() throws Throwable;

	public abstract boolean save(XmlWriter w) throws Throwable;

}
