package arc.gui.message;

import arc.gui.image.Image;
import arc.gui.image.StandardImages;

/**
 * The kind of a status message, with the icon shown for it. NONE has no icon.
 */
public enum Status {
    NONE(null), BUSY(StandardImages.BUSY), INFORMATION(StandardImages.INFORMATION), WARNING(StandardImages.WARNING),
    ERROR(StandardImages.ERROR);

    private Image _icon;

    private Status(Image icon) {
        _icon = icon;
    }

    public Image iconFor() {
        return _icon;
    }
}
