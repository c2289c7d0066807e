/*
 * Sends asset.archive.asset.create for an archive asset and routes it on that asset's route. The
 * namespace, suffix, expression and template are added only when non-empty, while both boolean
 * flags are written on every request. Any reply counts as success.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetArchiveAssetCreate extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private String _ns;
	private String _suffix;
	private String _expression;
	private Boolean _inheritLicences;
	private String _template;
	/**
	 * Boxed from the boolean constructor arguments, so it is never null here.
	 */
	private Boolean _destroyExistingAssets;

	public AssetArchiveAssetCreate(AssetRef a, String ns, String suffix,
			String expression, String template, boolean inheritLicences,
			boolean destroyExistingAssets) {
		_a = a;
		_ns = ns;
		_suffix = suffix;
		_expression =expression;
		_inheritLicences = inheritLicences;
		_template = template;
		_destroyExistingAssets = destroyExistingAssets;
	}

	@Override
	protected String idToString() {
		return _a.idToString();
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("id", _a.id());
		if (!StringUtil.isEmptyOrNull(_ns)) {
			w.add("namespace", _ns);
		}
		if (!StringUtil.isEmptyOrNull(_suffix)) {
			w.add("suffix", _suffix);
		}
		if (!StringUtil.isEmptyOrNull(_expression)) {
			w.add("expression", _expression);
		}
		// A template of "none" in any letter case, such as "None" or "NONE", is dropped like an
		// empty one, so the server receives no template argument.
		if (!StringUtil.isEmptyOrNull(_template)
				&& !StringUtil.equals(_template.toLowerCase(), "none")) {
			w.add("template", _template);
		}
		// Both flags are written even when false.
		w.add("inherit-licences", _inheritLicences);
		w.add("destroy-existing", _destroyExistingAssets);
	}

	@Override
	protected String messageServiceName() {
		return "asset.archive.asset.create";
	}

	@Override
	protected String objectTypeName() {
		return "Asset";
	}

	@Override
	protected ServerRoute serverRoute() {
		return _a.serverRoute();
	}
}
