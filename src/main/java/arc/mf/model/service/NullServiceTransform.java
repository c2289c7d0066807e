/*
 * Transform that ignores the reply and yields null, for calls whose result is not needed.
 */
package arc.mf.model.service;

import arc.xml.XmlDoc;

import java.util.List;

public class NullServiceTransform<T> implements ServiceTransform<Void> {

	public static final NullServiceTransform<Void> VOID = new NullServiceTransform<Void>();

	@Override
	public Void transform(XmlDoc.Element se,List outputs) throws Throwable {
		return null;
	}

}
