package arc.mf.widgets.search.fields.stringcomparison;

import arc.mf.widgets.search.fields.FieldFactory;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;

import java.util.Arrays;

/**
 * Offers the text comparison field only for nodes whose type name is one of the listed text types.
 */
public class StringComparisonFieldFactory implements FieldFactory {

	private static final String[] ALLOWED_DATATYPES = { "string", "enumeration", "dictionary" };

	@Override
	public boolean supports(Node node) {
		return Arrays.asList(ALLOWED_DATATYPES).contains(node.type().name());
	}

	@Override
	public StringComparisonField create(Node node) {
		return new StringComparisonField(node);
	}

	@Override
	public StringComparisonField restore(XmlDoc.Element e) throws Throwable {
		return new StringComparisonField(e);
	}

}
