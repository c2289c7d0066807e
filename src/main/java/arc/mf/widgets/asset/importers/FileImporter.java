package arc.mf.widgets.asset.importers;

import arc.mf.model.asset.namespace.NamespaceTreeNode;

import java.io.File;
import java.util.List;

import javafx.stage.Window;

public interface FileImporter {

	/**
	 * The type of the file importer. This should be unique and is used to 
	 * differentiate between various importers in UI for example.
	 */
	public String type();

	public String description();

	/**
	 * Returns if this importer can process the files.
	 */
	public boolean support(List<File> files);

	/**
	 * When called through FileImporterRegistry, files is the same list this importer's support()
	 * accepted.
	 */
	public void process(Window w, List<NamespaceTreeNode> ns, List<File> files) throws Throwable;

}
