/*
 * A StackPane that shows one image, optionally stacked over a loading image, and sets its
 * preferred size from the images. setImage wraps the given image through
 * ImageWidgetRegistry.create and renders it. renderImage rebuilds the children with the loading
 * image, when set, below the main one. displayImage derives a preferred size from the pane's
 * current width and height, capped at the image's own size and keeping the aspect ratio by
 * default. It then adds a fresh node copy with the configured opacity.
 */
package arc.gui.jfx.widget.image;

import arc.gui.image.Image;
import arc.gui.image.ImageWidgetRegistry;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.utils.StringUtil;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class PictureFrame extends StackPane {

    private Image _backgroundImage;
    private double _biw;
    private double _bih;
    private Image _image;
    private double _iw;
    private double _ih;
    private boolean _preserveAspectRatio;
    private double _imageOpacity;
    private String _tt;

    public PictureFrame() {
        super();

        _preserveAspectRatio = true;
        _backgroundImage = null;
        _image = null;
        _imageOpacity = 1.0;
    }

    public PictureFrame(Image image) {
        // The image's own dimensions become the preferred size.
        this(image, image.width(), image.height());
    }

    public PictureFrame(Image image, double width, double height) {
        super();

        _preserveAspectRatio = true;
        _backgroundImage = null;
        _image = null;
        _imageOpacity = 1.0;
        _iw = width;
        _ih = height;
        // Passing -1 for either dimension means no fixed size, so the frame is fitted to its
        // parent instead.
        if (width != -1 && height != -1) {
            setPrefSize(width, height);
        }
        else {
            LayoutUtil.fitToParent(this);
        }
        setImage(image);
    }

    public void setLoadingImage(Image image) {

        // Removing the loading image clears the frame only when no main image is set; otherwise
        // the current children stay.
        if (image == null) {
            _backgroundImage = null;
            if (_image == null) {
                clear();
            }
        }
        else {
            _backgroundImage = image;
            _biw = image.width();
            _bih = image.height();
            // The loading image is shown at once only while no main image is set; otherwise it is
            // drawn beneath the main image at the next render.
            if (_image == null) {
                if (_backgroundImage == null) {
                    clear();
                }
                else {
                    getChildren().clear();
                    displayImage(_backgroundImage, _biw, _bih);
                }
            }
        }
    }

    public void setToolTip(String tt) {

        setToolTipForImage(tt);
    }

    public void hideToolTip() {

        hideToolTipForImage();
    }

    public void setToolTipForImage(String tt) {

        // Null or blank text is ignored, leaving any earlier tooltip installed.
        if (StringUtil.isEmptyOrNullOrWhitespace(tt)) {
            return;
        }
        _tt = tt;
        TooltipUtil.install(this, _tt);
    }

    public void hideToolTipForImage() {

        // Installs the last accepted tooltip text again, if one was ever set.
        if (_tt != null) {
            TooltipUtil.install(this, _tt);
        }
    }

    public void setImage(Image image) {

        setImageNoCopy(ImageWidgetRegistry.create(image));
    }

    public void setImageOpacity(double opacity) {

        // The opacity reaches only nodes added by later displayImage calls, not those already
        // shown.
        _imageOpacity = opacity;
    }

    public double imageWidth() {

        // This is the frame's laid-out width, not the image's own width, and it is 0 before
        // layout.
        return getWidth();
    }

    public double imageHeight() {

        return getHeight();
    }

    public void clear() {

        getChildren().clear();
        // With _image dropped, a later setLoadingImage shows the loading image straight away.
        _image = null;
        if (_backgroundImage != null) {
            displayImage(_backgroundImage, _biw, _bih);
        }
    }

    private void setImageNoCopy(Image image) {

        _image = image;
        // The image's own size replaces any size passed to the constructor and caps the displayed
        // size.
        _iw = image.width();
        _ih = image.height();
        renderImage();
    }

    private void renderImage() {

        getChildren().clear();
        if (_backgroundImage == null) {
            displayImage(_image, _iw, _ih);
        }
        else {
            displayImage(_backgroundImage, _biw, _bih);
            displayImage(_image, _iw, _ih);
        }
    }

    private void displayImage(Image image, double iw, double ih) {
        // these are the *maximum* sizes alloted to the image
        double w = getWidth();
        double h = getHeight();
        // Before layout the width or height is 0, so no size is computed, the children are
        // cleared, and only the node below is added.
        if (w != 0 && h != 0) {
            if (_preserveAspectRatio) {
                // For a landscape image, width is capped first and height follows the ratio. With
                // a 300x100 pane and a 400x200 image, w stays 300 and the aspect is 0.5. hh
                // becomes 150, which exceeds 100, so hh becomes 100 and ww becomes 200.
                if (iw > ih) {
                    if (w > iw) {
                        w = iw;
                    }
                    double aspect = ih / iw; // aspect ratio < 1
                    double ww = w;
                    double hh = (int) (w * aspect);
                    if (hh > h) {
                        hh = h;
                        ww = (int) (hh / aspect);
                    }
                    setPrefSize(ww, hh);
                }
                else {
                    // For a portrait or square image, height is capped first. With a 100x300 pane
                    // and a 50x200 image, h is capped to 200 and the aspect is 0.25. ww is 50,
                    // which fits, so the preferred size is 50x200.
                    if (h > ih) {
                        h = ih;
                    }
                    double aspect = iw / ih; // aspect ratio <= 1
                    double hh = h;
                    double ww = h * aspect;
                    if (ww > w) {
                        ww = w;
                        hh = (int) (ww / aspect);
                    }
                    setPrefSize(ww, hh);
                }
            }
            else {
                // Without aspect preservation, each dimension is capped at the image's size
                // independently.
                if (w > iw) {
                    w = iw;
                }
                if (h > ih) {
                    h = ih;
                }
                setPrefSize(w, h);
            }
        }
        else {
            getChildren().clear();
        }
        // Each call adds a new copy of the image's node rather than reusing one.
        Node n = image.nodeCopy();
        n.setOpacity(_imageOpacity);
        getChildren().add(n);
    }

    public void disable() {

        // Dims the whole frame, loading image included, to half opacity; enable restores full
        // opacity.
        setOpacity(0.5);
    }

    public void enable() {

        setOpacity(1.0);
    }

    public Node node() {

        return this;
    }

}
