/*
 * Callback interface that receives an ImageWidget through its loaded method.
 */
package arc.gui.jfx.widget.image;

import arc.gui.image.ImageWidget;

public interface ImageLoadHandler {

    public void loaded(ImageWidget iw);

}
