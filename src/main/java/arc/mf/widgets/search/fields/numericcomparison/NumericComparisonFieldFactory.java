/*
 * Builds numeric comparison fields for schema nodes whose type name is double, integer, float or
 * long, and rebuilds saved fields from their XML.
 */
package arc.mf.widgets.search.fields.numericcomparison;

import arc.mf.widgets.search.fields.FieldFactory;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;

import java.util.Arrays;

public class NumericComparisonFieldFactory implements FieldFactory {

	private static final String[] ALLOWED_DATATYPES = { "double", "integer", "float", "long" };

	@Override
	public boolean supports(Node node) {
		// An exact, case-sensitive match on the node's type name; any other type is not supported.
		return Arrays.asList(ALLOWED_DATATYPES).contains(node.type().name());
	}

	@Override
	public NumericComparisonField create(Node node) {
		return new NumericComparisonField(node);
	}

	@Override
	public NumericComparisonField restore(XmlDoc.Element e) throws Throwable {
		return new NumericComparisonField(e);
	}

}
