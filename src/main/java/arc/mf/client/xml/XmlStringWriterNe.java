/*
 * Adapts XmlStringWriter to the XmlWriterNe interface so that building XML never throws to the
 * caller. Each method forwards to the one wrapped writer, so the text document follows the order
 * of push, add and pop calls made on this object. Any Throwable from the wrapped writer goes to
 * UnhandledException.report under the label "Building XML" and the call then simply returns.
 * Boxed, String, Object and Date values that are null are skipped silently, so no element is
 * written for them. document() and toString() both read the accumulated text; only document()
 * reports a failure.
 */
package arc.mf.client.xml;

import arc.mf.client.util.UnhandledException;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

public class XmlStringWriterNe implements XmlWriterNe {

	/**
	 * The single underlying writer holding all accumulated output; it is set in the constructor
	 * and not reassigned anywhere shown.
	 */
	private XmlStringWriter _w;

	public XmlStringWriterNe() {
		_w = new XmlStringWriter();
	}

	@Override
	public void push(String element) {
		// Every forwarding method uses this try/catch shape: catching Throwable means even errors
		// are reported rather than propagated, so a caller cannot tell from the return that the
		// element was not written.
		try {
			_w.push(element);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void push(String element, String[] attributes) {
		try {
			_w.push(element, attributes);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void push(String element, String[] attributes, String value) {
		try {
			_w.push(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void push(String element, String[] attributes, Object value) {
		try {
			_w.push(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element) {
		try {
			_w.add(element);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, String value) {
		// A null value returns before touching the writer, so no empty element is written. For
		// example, add("name", (String) null) leaves the document unchanged.
		if (value == null) {
			return;
		}
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, Object value) {
		if (value == null) {
			return;
		}
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, boolean value) {
		// Primitive overloads cannot receive null, so they forward without a guard.
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, int value) {
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, Integer value) {
		// The Integer, Long and Double overloads guard null separately from their primitive twins.
		// Without the guard, auto-unboxing or the writer would fail on null.
		if (value == null) {
			return;
		}
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, long value) {
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, Long value) {
		if (value == null) {
			return;
		}
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, double value) {
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, double value, int precision) {
		try {
			_w.add(element, value, precision);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, Double value) {
		if (value == null) {
			return;
		}
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, String[] attributes, String value) {
		// Only the value is checked here; a null attributes array is passed to the wrapped writer
		// as given.
		if (value == null) {
			return;
		}
		try {
			_w.add(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, String[] attributes, Object value) {
		if (value == null) {
			return;
		}
		try {
			_w.add(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, String[] attributes, boolean value) {
		try {
			_w.add(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, String[] attributes, int value) {
		try {
			_w.add(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, String[] attributes, long value) {
		try {
			_w.add(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, String[] attributes, float value) {
		try {
			_w.add(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, String[] attributes, double value) {
		try {
			_w.add(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(String element, String[] attributes) {
		try {
			_w.add(element, attributes);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void pop() {
		try {
			_w.pop();
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public String document() {
		try {
			return _w.document();
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
			return null;
		}
	}

	@Override
	public void addAll(Collection<XmlDoc.Element> es) {
		try {
			_w.addAll(es);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void add(XmlDoc.Element e) {
		try {
			_w.add(e);
		} catch (Throwable t) {
			UnhandledException.report("Building XML", t);
		}
	}

	@Override
	public void add(XmlDoc.Element e, boolean self) {
		try {
			_w.add(e, self);
		} catch (Throwable t) {
			UnhandledException.report("Building XML", t);
		}
	}

	@Override
	public void add(String element, Date value) {
		if (value == null) {
			return;
		}
		try {
			_w.add(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void addDateOnly(String element, Date value) {
		if (value == null) {
			return;
		}
		try {
			_w.addDateOnly(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void addDateAndTimeZone(String element, Date value) {
		if (value == null) {
			return;
		}
		try {
			_w.addDateAndTimeZone(element, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void addDateAndTimeZone(String element, Date value, TimeZone tz) {
		if (value == null) {
			return;
		}
		try {
			_w.addDateAndTimeZone(element, value, tz);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void addTimeZone(String element, TimeZone tz) {
		try {
			_w.addTimeZone(element, tz);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void addDateAndTimeZone(String element, String[] attributes, Date value) {
		if (value == null) {
			return;
		}
		try {
			_w.addDateAndTimeZone(element, attributes, value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void addDateAndTimeZone(String element, String[] attributes, Date value, TimeZone tz) {
		if (value == null) {
			return;
		}
		try {
			_w.addDateAndTimeZone(element, attributes, value, tz);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void appValue(String value) {
		if (value == null) {
			return;
		}
		try {
			_w.appValue(value);
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public String toString() {
		if (_w == null) {
			return null;
		}
		try {
			return _w.document();
		} catch (Throwable t) {
			return "- error generating string -";
		}
	}
}
