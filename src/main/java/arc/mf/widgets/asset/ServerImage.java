/*
 * Image view that fetches an asset's content from the server with the asset.get service and shows
 * it once the response arrives. Both constructors pass an id argument to the same init, which
 * captures the returned content in memory.
 */
package arc.mf.widgets.asset;

import arc.mf.client.ServerClient;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.model.service.OutputFactory;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ServerImage extends ImageView {

    public ServerImage(long id) throws Throwable {

        XmlStringWriter w = new XmlStringWriter();
        w.add("id", id);

        init(w);
    }

    public ServerImage(String path) throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", path);

        init(w);
    }

    private void init(XmlStringWriter w) throws Throwable {
        final ServerClient.Output iout = OutputFactory.inMemoryOutput();

        ServiceCall sc = new ServiceCall("asset.get");
        sc.setArguments(w.document());
        sc.setOutput(iout);
        // The image is decoded from the captured output inside the handler, then set on the
        // application thread because JavaFX nodes must be changed there; until then the view has
        // no image.
        sc.setResponseHandler(new ServiceResponseHandler() {

            @Override
            public void response(XmlDoc.Element re) throws Throwable {

                final Image i = new Image(iout.stream());
                ApplicationThread.execute(new Runnable() {

                    @Override
                    public void run() {
                        ServerImage.this.imageProperty().set(i);
                    }
                });
            }

            @Override
            public boolean failed(Throwable t) {
                return true;
            }
        });
        sc.execute();

    }
}
