/*
 * Chooses which metadata editor to build: LIST yields a ListMetadataEditor and BASIC a
 * BasicMetadataEditor, both given the same authorization check and layout provider.
 */
package arc.mf.widgets.asset.meta;

import arc.mf.model.asset.document.DocumentAuthorizationCheck;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.meta.list.BasicMetadataEditor;
import arc.mf.widgets.asset.meta.list.ListMetadataEditor;

public enum MetadataEditorType {

	LIST, BASIC;

	/**
	 * Builds a new editor on each call, so callers own the result.
	 */
	public MetadataEditor create(DocumentAuthorizationCheck ac, FormLayoutProvider lp) throws Throwable {
		switch (this) {
		case LIST:
			return new ListMetadataEditor(ac, lp);
		case BASIC:
			return new BasicMetadataEditor(ac, lp);
		default:
			return null;
		}
	}
}
