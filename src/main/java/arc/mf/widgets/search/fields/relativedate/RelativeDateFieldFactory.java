/*
 * Makes relative-date search fields, either new for a schema node or restored from saved XML.
 */
package arc.mf.widgets.search.fields.relativedate;

import arc.mf.widgets.search.fields.FieldFactory;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;

public class RelativeDateFieldFactory implements FieldFactory {

	/**
	 * Matches only on the type name "date".
	 */
	public boolean supports(Node node) {
		// An exact, case-sensitive match, so other type names are never matched.
		return node.type().name().equals("date");
	}

	public RelativeDateField create(Node node) {
		return new RelativeDateField(node);
	}

	public RelativeDateField restore(XmlDoc.Element e) throws Throwable {
		return new RelativeDateField(e);
	}
}
