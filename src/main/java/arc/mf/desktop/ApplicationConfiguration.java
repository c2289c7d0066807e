package arc.mf.desktop;

/**
 * Pluggable application scene configuration.
 */
public interface ApplicationConfiguration {

    /**
     * Application icon.
     * 
     * @return
     */
    public String icon();

    /**
     * The application scene to load, wrapped in an {@link HasScene}.
     * 
     * @return
     */
    public HasScene load();

}
