/*
 * Supplies the instruction text for a layout block from one of three sources, chosen when
 * instructionsInFuture is called. A dynamic "where" clause runs an asset query and returns one
 * metadata value at the configured xpath. A named service is called, with the asset id when one is
 * given, and its "html" result is returned. Otherwise the static instructions are returned as an
 * already completed future. The XML constructor rejects layouts that set both a dynamic where and
 * a service.
 */
package arc.mf.model.asset.model;

import arc.mf.client.ServerClient;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

public class InstructionBlock extends LayoutBlock {
	
	private String _where;
	private String _xpath;
	private ServiceRef _service;

	protected InstructionBlock(String label, String instructions, String tabId,
			String rowId, Integer width, int order) {
		super(label, instructions, tabId, rowId, width, Integer.valueOf(order));
	}

	public InstructionBlock(String label, String instructions) {
		// Neither a where clause nor a service is set, so instructionsInFuture returns the static
		// text.
		this(label, instructions, null, null, null, Integer.MIN_VALUE);
	}

	public InstructionBlock(XmlDoc.Element be) throws Throwable {
		super(be);
		_where = be.value("dynamic/where");
		_xpath = be.value("dynamic/xpath");
		String s = be.value("service");
		// Only the where clause is checked against the service; an xpath without a where clause is
		// stored but never used.
		if (_where != null && s != null) {
			throw new Exception(
					":dynamic and :service are mutually exclusive in an instruction block ("
							+ label() + "). This is a problem with the layout.");
		}
		if (s != null) {
			_service = new ServiceRef(s);
		}
	}

	@Override
	public Type type() {
		return Type.INSTRUCTIONS;
	}

	/**
	 * A where clause takes precedence over a service, and a service over the static instructions.
	 */
	public Future<String> instructionsInFuture(long id) throws Throwable {
		if (_where != null) {
			return query();
		} else if (_service != null) {
			return service(id);
		}
		return new CompletedFuture<String>(instructions());
	}

	private Future<String> service(long id) throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		// An id of -1 sends the request with no id element.
		if (id != -1) {
			w.add("id", id);
		}
		return _service.call(w.document(),
				new ServiceTransform<String>() {
					@Override
					public String transform(XmlDoc.Element se,
							List<ServerClient.Output> outputs) throws Throwable {
						// Reads the "html" element from the service response; when it is absent,
						// the returned value is whatever value() gives for a missing path.
						return se.value("html");
					}
				});
	}
	
	private Future<String> query() throws Throwable {

		XmlStringWriter w = new XmlStringWriter();
		w.add("where", _where);
		w.add("action", "get-value");
		w.add("xpath", _xpath);
		// Size 1 limits the query to a single asset, whose value at the xpath is read from
		// "asset/value".
		w.add("size", 1);

		return AssetServices.ASSET_QUERY.call(w.document(),
				new ServiceTransform<String>() {
					@Override
					public String transform(XmlDoc.Element se,
							List<ServerClient.Output> outputs) throws Throwable {
						return se.value("asset/value");
					}
				});
	}

}
