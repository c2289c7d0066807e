/*
 * Builds an annotation from its server element; implementations are registered per type name in
 * AnnotationTypeRegistry.
 */
package arc.mf.model.asset.annotation;

import arc.xml.XmlDoc;

public interface AnnotationTypeFactory {

    Annotation create(XmlDoc.Element ae) throws Throwable;
}
