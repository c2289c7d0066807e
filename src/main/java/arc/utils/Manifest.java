package arc.utils;

import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The build's manifest: the properties in the resource /arc/utils/manifest.properties
 * (e.g. version, build-time), which the build fills in.
 */
public class Manifest
{
    public static final String RESOURCE = "/arc/utils/manifest.properties";

    private static Manifest _manifest;

    private Properties _props;

    private Manifest(Properties props)
    {
        _props = props;
    }

    /**
     * Read once. Without the resource the manifest is empty.
     */
    public static synchronized Manifest manifest()
    {
        if (_manifest == null)
        {
            Properties props = new Properties();
            try (InputStream is = Manifest.class.getResourceAsStream(RESOURCE))
            {
                if (is != null)
                {
                    props.load(is);
                }
            }
            catch (Throwable t)
            {
                props.clear();
            }
            _manifest = new Manifest(props);
        }
        return _manifest;
    }

    /**
     * The value of key, or null.
     */
    public String get(String key)
    {
        return _props.getProperty(key);
    }

    /**
     * The keys, sorted.
     */
    public Collection<String> keys()
    {
        return new TreeSet<String>(_props.stringPropertyNames());
    }
}
