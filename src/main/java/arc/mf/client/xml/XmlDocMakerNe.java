package arc.mf.client.xml;

import arc.mf.client.util.UnhandledException;
import arc.xml.XmlDoc;
import arc.xml.XmlDocWriter;

import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

/**
 * Wraps an XmlDocWriter so that no call throws, the same way XmlStringWriterNe wraps an
 * XmlStringWriter: any Throwable is passed to UnhandledException.report, and null values are
 * skipped by the same rules.
 */
public class XmlDocMakerNe implements XmlWriterNe {

	private interface Call {
		void run() throws Throwable;
	}

	private XmlDocWriter _w;

	public XmlDocMakerNe() {
		_w = new XmlDocWriter();
	}

	private static void call(Call c) {
		try {
			c.run();
		} catch (Throwable e) {
			UnhandledException.report("Building XML", e);
		}
	}

	@Override
	public void addAll(Collection<XmlDoc.Element> es) {
		call(() -> _w.addAll(es));
	}

	@Override
	public void add(XmlDoc.Element e) {
		call(() -> _w.add(e));
	}

	@Override
	public void add(XmlDoc.Element e, boolean self) {
		call(() -> _w.add(e, self));
	}

	@Override
	public void push(String element) {
		call(() -> _w.push(element));
	}

	@Override
	public void push(String element, String[] attributes) {
		call(() -> _w.push(element, attributes));
	}

	@Override
	public void push(String element, String[] attributes, String value) {
		call(() -> _w.push(element, attributes, value));
	}

	@Override
	public void push(String element, String[] attributes, Object value) {
		call(() -> _w.push(element, attributes, value));
	}

	@Override
	public void add(String element) {
		call(() -> _w.add(element));
	}

	@Override
	public void add(String element, String value) {
		if (value != null) {
			call(() -> _w.add(element, value));
		}
	}

	@Override
	public void add(String element, Object value) {
		if (value != null) {
			call(() -> _w.add(element, value));
		}
	}

	@Override
	public void add(String element, Date value) {
		if (value != null) {
			call(() -> _w.add(element, value));
		}
	}

	@Override
	public void addDateOnly(String element, Date value) {
		if (value != null) {
			call(() -> _w.addDateOnly(element, value));
		}
	}

	@Override
	public void addDateAndTimeZone(String element, Date value) {
		if (value != null) {
			call(() -> _w.addDateAndTimeZone(element, value));
		}
	}

	@Override
	public void addDateAndTimeZone(String element, Date value, TimeZone tz) {
		if (value != null) {
			call(() -> _w.addDateAndTimeZone(element, value, tz));
		}
	}

	@Override
	public void addTimeZone(String element, TimeZone tz) {
		call(() -> _w.addTimeZone(element, tz));
	}

	@Override
	public void addDateAndTimeZone(String element, String[] attributes, Date value) {
		if (value != null) {
			call(() -> _w.addDateAndTimeZone(element, attributes, value));
		}
	}

	@Override
	public void addDateAndTimeZone(String element, String[] attributes, Date value, TimeZone tz) {
		if (value != null) {
			call(() -> _w.addDateAndTimeZone(element, attributes, value, tz));
		}
	}

	@Override
	public void add(String element, boolean value) {
		call(() -> _w.add(element, value));
	}

	@Override
	public void add(String element, int value) {
		call(() -> _w.add(element, value));
	}

	@Override
	public void add(String element, Integer value) {
		if (value != null) {
			call(() -> _w.add(element, value));
		}
	}

	@Override
	public void add(String element, long value) {
		call(() -> _w.add(element, value));
	}

	@Override
	public void add(String element, Long value) {
		if (value != null) {
			call(() -> _w.add(element, value));
		}
	}

	@Override
	public void add(String element, double value) {
		call(() -> _w.add(element, value));
	}

	@Override
	public void add(String element, double value, int precision) {
		call(() -> _w.add(element, value, precision));
	}

	@Override
	public void add(String element, Double value) {
		if (value != null) {
			call(() -> _w.add(element, value));
		}
	}

	@Override
	public void add(String element, String[] attributes, String value) {
		if (value != null) {
			call(() -> _w.add(element, attributes, value));
		}
	}

	@Override
	public void add(String element, String[] attributes, Object value) {
		if (value != null) {
			call(() -> _w.add(element, attributes, value));
		}
	}

	@Override
	public void add(String element, String[] attributes, boolean value) {
		call(() -> _w.add(element, attributes, value));
	}

	@Override
	public void add(String element, String[] attributes, int value) {
		call(() -> _w.add(element, attributes, value));
	}

	@Override
	public void add(String element, String[] attributes, long value) {
		call(() -> _w.add(element, attributes, value));
	}

	@Override
	public void add(String element, String[] attributes, float value) {
		call(() -> _w.add(element, attributes, value));
	}

	@Override
	public void add(String element, String[] attributes, double value) {
		call(() -> _w.add(element, attributes, value));
	}

	@Override
	public void add(String element, String[] attributes) {
		call(() -> _w.add(element, attributes));
	}

	@Override
	public void appValue(String value) {
		if (value != null) {
			call(() -> _w.appValue(value));
		}
	}

	@Override
	public void pop() {
		call(() -> _w.pop());
	}

	/**
	 * The written elements as XML text.
	 */
	@Override
	public String document() {
		return _w.document();
	}

	@Override
	public String toString() {
		return _w.document();
	}
}
