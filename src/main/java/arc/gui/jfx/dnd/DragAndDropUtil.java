/*
 * Gathers every object held on a Dragboard into one flat list, and returns null for a null board.
 */
package arc.gui.jfx.dnd;

import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;

public class DragAndDropUtil {
	
	public static List<Object> objects(Dragboard db){
		if(db==null){
			return null;
		}
		// Results are gathered here, because the transformer's Void return values are discarded.
		final List<Object> os = new ArrayList<Object>();
		Transform.transformNE(db.getContentTypes(), new Transformer<DataFormat, Void>() {

			@Override
			public Void transform(DataFormat f) throws Throwable {
				Object o = db.getContent(f);
				if(o==null){
					return null;
				}
				// A Collection's elements are added one by one rather than as a single element. A
				// format whose content is null adds nothing.
				if(o instanceof Collection<?>){
					@SuppressWarnings("unchecked")
					Collection<Object> oc = (Collection<Object>)o;
					for(Object p: oc){
						os.add(p);
					}
					return null;
				}else{
					os.add(o);
				}

				return null;
			}
		});
		return os;
	}

}
