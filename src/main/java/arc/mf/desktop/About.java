/*
 * Builds a fixed-size About panel with an image and a text block, and shows it in a non-resizable
 * window-modal dialog. When a session exists, the constructor first asks the server for its
 * version through an asynchronous "server.version" call. Otherwise it fills the text straight
 * away. Either path ends in about(), which hands doAbout to ApplicationThread.execute. The text
 * block is added to the panel before it is filled, so it may appear empty until doAbout runs.
 */
package arc.mf.desktop;

import arc.gui.jfx.colour.NiceColours;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.desktop.ui.util.BrowserLauncher;
import arc.xml.XmlDoc;

import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class About extends StackPane {

	/**
	 * Opened in the system browser when the link text in the panel is clicked.
	 */
	public static final String HOME_PAGE = "http://www.vendor.example";

	/**
	 * The panel's min and max sizes are both set from these, so it stays exactly 600 by 400.
	 */
	private static final double WIDTH = 600, HEIGHT = 400;

	public About(String img) {

		VBox vb = new VBox(25);
		vb.setMinSize(WIDTH, HEIGHT);
		vb.setMaxSize(WIDTH, HEIGHT);
		vb.setPadding(new Insets(25, 15, 15, 30));
		vb.setBackground(new Background(new BackgroundFill(NiceColours.ARC_ORANGE, CornerRadii.EMPTY, Insets.EMPTY)));

		DropShadow ds = new DropShadow();
		ds.setOffsetY(8.0);
		ds.setOffsetX(8.0);
		ds.setColor(Color.rgb(40, 40, 40, 0.4));

		vb.setEffect(ds);

		// A proportional radial shade centred near the upper left, running from translucent black
		// to opaque black. The second setBackground below replaces the orange fill, so this shade
		// is what shows.
		RadialGradient shadePaint = new RadialGradient(0, 0, 0.2, .1, 1, true, CycleMethod.NO_CYCLE,
				new Stop[] { new Stop(1, Color.BLACK), new Stop(0.0, Color.rgb(0, 0, 0, 0.4))
				});
		vb.setBackground(new Background(new BackgroundFill(shadePaint, null, Insets.EMPTY)));

		// The image is scaled to fit within 280 by 260, keeping its aspect ratio and using smooth
		// filtering.
		Image image = new Image(img, 280, 260, true, true);
		ImageView im = new ImageView(image);
		im.setOpacity(0.9);

		vb.getChildren().add(im);

		TextFlow tf = new TextFlow();

		// Without a session no server call is made, and the text omits the server version line.
		if (Session.haveSession()) {

			serverVersion(tf);

		} else {

			about(null, tf);

		}

		vb.getChildren().add(tf);

		getChildren().add(vb);
	}

	public static void show(String img, Window owner) {

		Stage dialogStage = new Stage();
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.setTitle("About");
		dialogStage.setResizable(false);
		dialogStage.initOwner(owner);

		dialogStage.setScene(new Scene(new About(img)));
		dialogStage.show();

	}

	/**
	 * On a response the returned version is shown. On failure the text is shown without a version,
	 * and failed returns true.
	 */
	private static void serverVersion(final TextFlow t) {

		ServiceCall sc = new ServiceCall("server.version");

		sc.setResponseHandler(new ServiceResponseHandler() {

			@Override
			public void response(XmlDoc.Element re) throws Throwable {

				String v = re.value("version");

				About.about(v, t);
			}

			@Override
			public boolean failed(Throwable e) {

				About.about(null, t);
				return true;
			}

		});

		sc.execute();

	}

	/**
	 * Both the constructor path and the service callback route through here, so doAbout always
	 * runs via ApplicationThread.execute.
	 */
	private static void about(final String serverVersion, final TextFlow tf) {

		ApplicationThread.execute(new Runnable() {

			@Override
			public void run() {
				doAbout(serverVersion, tf);
			}
		});

	}

	private static void doAbout(String serverVersion, TextFlow tf) {

		List<Node> ts = tf.getChildren();

		ts.add(text("Operating System for META"));
		ts.add(text("+", NiceColours.ARC_ORANGE, FontWeight.BOLD));
		ts.add(text("DATA\n\n"));
		ts.add(text("This system is using the "));
		ts.add(text("Mediaflux\u00AE", NiceColours.ARC_ORANGE, FontWeight.BOLD));
		ts.add(text(" operating system, powered by "));
		ts.add(text("XODB\u2122", NiceColours.ARC_ORANGE, FontWeight.BOLD));
		ts.add(text(" database engine.\n\n"));

		StringBuilder sb = new StringBuilder();

		sb.append("Desktop version: " + Desktop.version());

		// With no build date, the version line just ends with a newline.
		String d = Desktop.buildDate();
		
		if (d==null) {
			sb.append("\n");
		} else {
		sb.append("   built: " + d + "\n");
		}
		
		if (serverVersion != null) {
			sb.append("Server version: " + serverVersion + "\n");
		}

		sb.append("\n\u00A9 Copyright 2002-2016 Vendor Corp.\n");
		sb.append("All Rights Reserved\n");

		sb.append("\n");

		sb.append("Mediaflux is a registered trademark and trademark of Vendor Corp. "
				+ "in the United States and a trademark in Australia.\n");
		sb.append("XODB is trademark of Vendor Corp.\n");

		sb.append("\n");
		sb.append("For information and support, visit:\n");
		sb.append("\t");

		ts.add(text(sb.toString()));

		// Link styled text; hovering toggles its underline and clicking opens HOME_PAGE.
		final Text h = text("http://www.vendor.example", NiceColours.ARC_ORANGE, FontWeight.BOLD);

		h.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				BrowserLauncher.launch(HOME_PAGE);
			}
		});

		h.setOnMouseEntered(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				h.setUnderline(true);
			}
		});

		h.setOnMouseExited(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				h.setUnderline(false);
			}
		});

		ts.add(h);

	}

	private static Text text(String n) {
		return text(n, null, null);
	}

	/**
	 * A null colour gives silver text. A null weight leaves the default font; otherwise the null
	 * family and size -1 make Font.font use the default family and size.
	 */
	private static Text text(String n, Color c, FontWeight w) {
		Text t = new Text(n);
		if (c == null) {
			t.setFill(Color.SILVER);
		} else {
			t.setFill(c);
		}
		if (w != null) {
			t.setFont(Font.font(null, w, -1));
		}
		return t;
	}

}
