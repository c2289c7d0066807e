/*
 * Maps named FontAwesome glyphs to their code points and renders each one as an image by passing
 * the single-character string to FontAwesomeImage.
 */
package arc.gui.jfx.widget.icon;

import arc.gui.image.Image;

import javafx.scene.effect.Effect;
import javafx.scene.paint.Paint;

/**
 * Glyphs of the FontAwesome icon font, as images.
 */
public class FontAwesomeIcon {

    public static enum Icon {
        CLOSE('\uf00d'), CLOCK_O('\uf017'), LOCK('\uf023'), EYE_SLASH('\uf070');

        private char _c;

        private Icon(char c) {
            _c = c;
        }

        /**
         * Renders with no colour and no effect; both are passed as null.
         */
        public Image image(int w, int h) {
            return image(w, h, null, null);
        }

        public Image image(int w, int h, Paint colour, Effect effect) {
            return new FontAwesomeImage(String.valueOf(_c), w, h, colour, effect);
        }
    }
}
