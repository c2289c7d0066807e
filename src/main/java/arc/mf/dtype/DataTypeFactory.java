/*
 * Creates a DataType either from an XML definition element or with default settings.
 */
package arc.mf.dtype;

import arc.xml.XmlDoc;

public interface DataTypeFactory {



	public DataType instantiate(XmlDoc.Element xe) throws Throwable;



	public DataType instantiate() throws Throwable;

}
