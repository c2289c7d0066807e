/*
 * Supplies a new XmlWriterNe for the factory, keyed by its type() name.
 */
package arc.mf.client.xml;

public interface XmlWriterNeGenerator {

	public XmlWriterNe get();

	public String type();

}
