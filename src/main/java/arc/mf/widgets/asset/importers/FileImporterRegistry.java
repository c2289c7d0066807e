/*
 * Keeps a static list of FileImporter instances in the order they were registered, and picks which
 * of them should handle a set of dropped files. The list is created on the first add. initialize
 * appends the generic importer only once, because the _init flag guards it. process asks
 * importers(files) for the importers whose support accepts the files. If none does, it returns
 * without doing anything. If exactly one does, that importer runs at once. Otherwise a "Choose
 * Importer" confirm dialog lists each candidate, and only the importer the user confirms is run.
 */
package arc.mf.widgets.asset.importers;

import arc.gui.dialog.DialogProperties;
import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.Form;
import arc.gui.jfx.widget.dialog.Dialog;
import arc.mf.client.util.ActionListener;
import arc.mf.dtype.EnumerationType;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.widgets.asset.importers.generic.GenericFileImporter;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Window;

public class FileImporterRegistry {

	/**
	 * Stays null until the first add, and importers and importer return null while it is null.
	 */
	private static List<FileImporter> _importers = null;
	private static boolean _init = false;

	/**
	 * Calling add before this puts those importers ahead of the generic one, which is appended
	 * here.
	 */
	public static void initialize() {
		if (_init) {
			return;
		}else{
			_init = true;
		}

		// register the default importer here (only generic importers).
		add(new GenericFileImporter());
	}

	public static void add(FileImporter i) {
		if (_importers == null) {
			_importers = new ArrayList<FileImporter>();
		}
		_importers.add(i);
	}

	/**
	 * Returns null both when nothing is registered and when no importer supports the files, so
	 * callers never get an empty list.
	 */
	public static List<FileImporter> importers(List<File> files) {

		if (_importers == null) {
			return null;
		}

		List<FileImporter> is = null;
		for (FileImporter i : _importers) {
			if (i.support(files)) {
				if (is == null) {
					is = new ArrayList<FileImporter>();
				}
				is.add(i);
			}
		}

		return is;
	}

	/**
	 * Returns the first registered importer whose type equals the argument exactly
	 * (case-sensitive), or null.
	 */
	public static FileImporter importer(String type) {
		if(_importers == null){
			return null;
		}
		for(FileImporter i : _importers){
			if(i.type().equals(type)){
				return i;
			}
		}
		return null;
	}

	public static void process(Window w, List<NamespaceTreeNode> ns, List<File> files) throws Throwable{
		
		List<FileImporter> is = importers(files);
		if(is == null){
			return;
		}
		// With a single supporting importer, no dialog is shown.
		if(is.size() == 1){
			is.get(0).process(w, ns, files);
			return;
		}
		Form form = new Form();
		List<EnumerationType.Value> evs = Transform.transformNE(is, new Transformer<FileImporter, EnumerationType.Value>() {

			@Override
			public EnumerationType.Value transform(FileImporter i) throws Throwable {
				return new EnumerationType.Value<FileImporter>(i.type(), i.description(), i);
			}
		});
		final Field<FileImporter> it = new Field<FileImporter>(new FieldDefinition("Importer", new EnumerationType(evs), "The type of importer to use.", null, 1, 1));
		form.add(it);

		List<FileImporter> fis = importers(files);
		if(fis != null && !fis.isEmpty()){
			// Preselects the first supporting importer, which is also the first entry of the
			// enumeration.
			it.setInitialValue(fis.get(0));
		}

		DialogProperties dp = new DialogProperties(DialogProperties.Type.CONFIRM, "Choose Importer", form.gui());
		dp.setWidth(440);
		dp.setHeight(200);
		dp.setButtonLabel("Proceed");
		Dialog.postDialog(dp, new ActionListener(){

			@Override
			public void executed(boolean succeeded) throws Throwable {
				// The chosen importer runs only when the user presses "Proceed", and a cancelled
				// dialog imports nothing.
				if(succeeded){
					FileImporter fi = it.value();
					fi.process(w, ns, files);
				}
			}
		});

	}

}
