package arc.mf.model.asset.model;

/**
 * Kinds of device a model layout can be for.
 */
public enum ModelDevice {
    DESKTOP, TABLET, PHONE
}
