/*
 * Declares the writer contract used to build an XML document through nested push and pop calls,
 * element additions and a final document() read. XmlWriterNeFactory returns either
 * XmlStringWriterNe or XmlDocMakerNe behind this type. There are overloads for strings, objects,
 * boxed and primitive numbers, booleans, dates with or without a time zone, and attribute arrays,
 * plus copying of existing XmlDoc.Element trees.
 */
package arc.mf.client.xml;

import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

/**
 * Xml writer interface.
 *
 */
public interface XmlWriterNe {

	public void addAll(Collection<XmlDoc.Element> es);

	public void add(XmlDoc.Element e);

	public void add(XmlDoc.Element e, boolean self);

	public void push(String element);

	public void push(String element, String[] attributes);

	public void push(String element, String[] attributes, String value);

	public void push(String element, String[] attributes, Object value);

	public void add(String element);

	/**
	 * In XmlStringWriterNe a null value writes nothing, so callers may pass optional values
	 * without checking them first.
	 */
	public void add(String element, String value);

	public void add(String element, Object value);

	public void add(String element, Date value);

	public void addDateOnly(String element, Date value);

	public void addDateAndTimeZone(String element, Date value);

	public void addDateAndTimeZone(String element, Date value, TimeZone tz);

	public void addTimeZone(String element, TimeZone tz);

	public void addDateAndTimeZone(String element, String[] attributes, Date value);

	public void addDateAndTimeZone(String element, String[] attributes, Date value, TimeZone tz);

	public void add(String element, boolean value);

	public void add(String element, int value);

	public void add(String element, Integer value);

	public void add(String element, long value);

	public void add(String element, Long value);

	public void add(String element, double value);

	public void add(String element, double value, int precision);

	public void add(String element, Double value);

	public void add(String element, String[] attributes, String value);

	public void add(String element, String[] attributes, Object value);

	public void add(String element, String[] attributes, boolean value);

	public void add(String element, String[] attributes, int value);

	public void add(String element, String[] attributes, long value);

	public void add(String element, String[] attributes, float value);

	public void add(String element, String[] attributes, double value);

	public void add(String element, String[] attributes);

	/**
	 * Appends text to the value being built rather than creating a new element; XmlStringWriterNe
	 * ignores null.
	 */
	public void appValue(String value);

	public void pop();

	/**
	 * Returns the accumulated XML; XmlStringWriterNe returns null if building it failed.
	 */
	public String document();

}
