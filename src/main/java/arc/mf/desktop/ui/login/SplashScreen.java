/*
 * Builds a fixed loading panel: a large "Mediaflux" word with a raised registered mark, above a
 * grey "Loading .." line, centred on an orange background. The panel is built once in the
 * constructor, and scene() returns it.
 */
package arc.mf.desktop.ui.login;

import arc.gui.jfx.colour.NiceColours;
import arc.mf.desktop.HasScene;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

public class SplashScreen implements HasScene {

	private Region _scene;

	public SplashScreen() {
		BorderPane bp = new BorderPane();
		VBox vb = new VBox(20);

		/*
		 * Mediaflux logo
		 */
		TextFlow flow = new TextFlow();
		Text mf = new Text("Mediaflux");
		Text rtm = new Text("®");
		// Raised by 20 pixels so the 20-point mark sits like a superscript beside the 40-point
		// name.
		rtm.setTranslateY(-20);
		mf.setFont(Font.font("Tahoma", FontWeight.NORMAL, 40));
		rtm.setFont(Font.font("Tahoma", FontWeight.NORMAL, 20));
		flow.getChildren().addAll(mf, rtm);
		flow.setTextAlignment(TextAlignment.CENTER);

		/*
		 * Loading
		 */
		Text loading = new Text("Loading ..");
		loading.setFont(Font.font("Tahoma", FontWeight.NORMAL, 20));
		loading.setFill(Color.SILVER);
		vb.getChildren().addAll(flow, loading);
		vb.setAlignment(Pos.CENTER);
		bp.setCenter(vb);
		bp.setBackground(new Background(new BackgroundFill(NiceColours.ARC_ORANGE, CornerRadii.EMPTY, Insets.EMPTY)));
		_scene = bp;

	}

	@Override
	public Region scene() {
		return _scene;
	}

}
