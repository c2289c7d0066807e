package arc.mf.model.server;

import java.util.List;

/**
 * The service usages this client asks for when listing the services of an asset. None are
 * configured, so it is null.
 */
public class ServiceUsage {

    public static List<String> serviceUsage() {
        return null;
    }

}
