/*
 * Declares the column operations: add columns from a metadata document or from definition nodes,
 * and count them.
 */
package arc.mf.widgets.asset.view.column;

import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.xml.defn.Node;

import java.util.List;

public interface ColumnView {

    public void addColumnDefinition(MetadataDocumentRef mdr) throws Throwable;

    public void addColumnDefinitions(List<? extends Node> ns) throws Throwable;

    public int numberOfColumns();
}
