/*
 * Image view that fetches an asset's icon from the server at a fixed square size and shows it once
 * it arrives. retreive builds the service call, and retreiveNow also runs it.
 */
package arc.mf.widgets.asset;

import arc.mf.client.ServerClient;
import arc.mf.client.future.Future;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.model.service.OutputFactory;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class AssetIcon extends ImageView {

	public static final int DEFAULT_SIZE = 22;
	
	public static final ServiceRef ASSET_ICON_GET = new ServiceRef("asset.icon.get");

	private long _id;
	private int _size;

	public AssetIcon(long id) {
		this(id, DEFAULT_SIZE);
	}

	public AssetIcon(long id, int size) {
		_id = id;
		// A zero or negative size, such as the -1 that AssetIconManager.get(id) passes, falls back
		// to 22 pixels.
		_size = size <= 0 ? DEFAULT_SIZE : size;
		setFitHeight(_size);
		setFitWidth(_size);
	}

	public Future<Void> retreive() throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		w.add("id", _id);
		w.add("size", _size);
		// The icon bytes arrive in this in-memory output rather than in the XML reply, so
		// transform reads the image from it.
		ServerClient.Output iout = OutputFactory.inMemoryOutput();
		return ASSET_ICON_GET.call(w.document(), new ServiceTransform<Void>() {

			@Override
			public Void transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {
				Image i = new Image(iout.stream());
				// The image is set through the application thread because JavaFX nodes must be
				// changed there.
				ApplicationThread.execute(new Runnable() {

					@Override
					public void run() {
						imageProperty().set(i);						
					}
				});
				return null;
			}
			
		}).setOutput(iout);
	}
	
	public void retreiveNow() throws Throwable {
	    retreive().go();
	}
	
	public int size() {
	    return _size;
	}

}
