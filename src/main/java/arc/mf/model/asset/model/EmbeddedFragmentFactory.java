/*
 * Builds embedded fragments from a list of XML elements, choosing the fragment class from each
 * element's type value. Only the ASSET type yields an object; the transformer returns null for
 * every other type.
 */
package arc.mf.model.asset.model;

import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.List;

public class EmbeddedFragmentFactory {

	public static Collection<? extends EmbeddedFragment> embedded(
			List<XmlDoc.Element> ex) {
		return Transform.transformNE(ex, new Transformer<XmlDoc.Element,EmbeddedFragment>(){
			@Override
			public EmbeddedFragment transform(XmlDoc.Element input) throws Throwable {
				// The type text is upper-cased before the lookup, so "asset" matches ASSET; a name
				// with no matching constant makes valueOf throw IllegalArgumentException.
				EmbeddedFragment.Type t = EmbeddedFragment.Type.valueOf(
						input.value("type").toUpperCase());
				switch (t) {
				case ASSET:
					return new EmbeddedAsset(input);
				default:
					return null;
				}
			}
		});
	}

}
