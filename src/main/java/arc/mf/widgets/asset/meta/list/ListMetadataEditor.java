/*
 * Satisfies the MetadataEditor contract with members that hold no state. Every query returns
 * false, gui and modifications return null, and save returns false. Each setter, toggle switch,
 * add, remove, removeAll and restore does nothing.
 */
package arc.mf.widgets.asset.meta.list;

import arc.mf.model.asset.document.DocumentAuthorizationCheck;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.meta.MetadataEditor;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

import javafx.scene.Node;

import util.IncompleteImplementationException;

// This isn't fully implemented
@SuppressWarnings("unused")
public class ListMetadataEditor extends MetadataEditor {

    /**
     * Passes its class name to IncompleteImplementationException.throwUnchecked.
     */
    public ListMetadataEditor() {
        IncompleteImplementationException.throwUnchecked(getClass().getName());
    }

    /**
     * Both arguments are ignored, and nothing is built or stored.
     */
    public ListMetadataEditor(DocumentAuthorizationCheck ac, FormLayoutProvider lp) {
    }

    @Override
    public Node gui() {
        return null;
    }

    @Override
    public boolean allowMissingMandatory() {
        return false;
    }

    @Override
    public void setAllowMissingMandatory(boolean mm) {
    }


    @Override
    public boolean haveMissingMandatory() {
        return false;
    }

    @Override
    public boolean allowInvalid() {
        return false;
    }

    @Override
    public void setAllowInvalid(boolean ai) {
    }

    @Override
    public boolean haveInvalid() {
        return false;
    }

	@Override
	public void setShowMissingMandatoryToggle(boolean show) {
		
	}

	@Override
	public void setShowAllowInvalidToggle(boolean show) {
		
	}
	
	@Override
	public void add(List<? extends MetadataDefinition> mdes) {
	}

	@Override
	public void remove(List<? extends MetadataDefinition> mdes) {
		
	}

	@Override
	public Node modifications() {
		return null;
	}

	@Override
	public void removeAll() {
	}

	@Override
	public boolean save(XmlWriter w) throws Throwable {
		// Writes nothing to the writer.
		return false;
	}

	public void restore(XmlDoc.Element xe) {
		
	}
}
