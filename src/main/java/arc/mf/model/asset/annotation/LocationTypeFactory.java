/*
 * Builds a location from its server element; implementations are registered per type name in
 * LocationTypeRegistry.
 */
package arc.mf.model.asset.annotation;

import arc.xml.XmlDoc;

public interface LocationTypeFactory {

    Location create(XmlDoc.Element le) throws Throwable;
}
