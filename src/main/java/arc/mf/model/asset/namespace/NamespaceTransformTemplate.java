/*
 * A transform template with an id, a name, an optional description and a collection of namespace
 * paths. templates() calls the transform-template describe service and converts each "template"
 * element through createFromElement.
 */
package arc.mf.model.asset.namespace;

import arc.mf.client.ServerClient;
import arc.mf.client.future.Future;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.service.ServiceTransform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NamespaceTransformTemplate {

	public static final String OBJECT_TYPE = "namespace.transform.template";

	private long _id;
	private String _name;
	private String _description;
	private Collection<String> _paths;

	public NamespaceTransformTemplate(String name) {
		// Id 0 marks a template that has no server id; createFromElement accepts only positive
		// ids.
		this(0, name, null, null);
	}

	public NamespaceTransformTemplate(long id, String name) {
		this(id, name, null, null);
	}

	public NamespaceTransformTemplate(String name, String description, Collection<String> paths) {
		this(0, name, description, paths);
	}

	public NamespaceTransformTemplate(long id, String name, String description, Collection<String> paths) {
		_id = id;
		_name = name;
		_description = description;
		// The collection is stored as given, not copied, so add later appends to the caller's
		// collection.
		_paths = paths;
	}

	public long id() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String name() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String description() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public Collection<String> paths() {
		return _paths;
	}

	public void setPaths(List<String> paths) {
		_paths = paths;
	}

	/**
	 * Creates an ArrayList on first use when no collection was supplied.
	 */
	public void add(String path) {
		if (_paths == null) {
			_paths = new ArrayList<String>();
		}
		_paths.add(path);
	}

	@Override
	public String toString() {
		return _name;
	}

	public static NamespaceTransformTemplate createFromElement(XmlDoc.Element el) throws Throwable {
		long id = el.longValue("@id", 0);
		String name = el.value("@name");
		String description = el.value("description");
		// Returns null unless the id is positive and a name is present; for example, an element
		// with id 0 or no name attribute yields null.
		if (id > 0 && name != null) {
			return new NamespaceTransformTemplate(id, name, description, el.values("path"));
		} else {
			return null;
		}
	}

	/**
	 * Return the list of templates.
	 */
	public static Future<List<NamespaceTransformTemplate>> templates() {
		return AssetServices.ASSET_NAMESPACE_TRANSFORM_TEMPLATE_DESCRIBE
				.call(new ServiceTransform<List<NamespaceTransformTemplate>>() {

					@Override
					public List<NamespaceTransformTemplate> transform(XmlDoc.Element se,
							List<ServerClient.Output> outputs) throws Throwable {
						return se.elements("template", new Transformer<XmlDoc.Element, NamespaceTransformTemplate>() {
							@Override
							public NamespaceTransformTemplate transform(XmlDoc.Element te) throws Throwable {
								return NamespaceTransformTemplate.createFromElement(te);
							}
						});
					}
				});
	}
}
