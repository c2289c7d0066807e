package arc.mf.model.authorization;

/**
 * Told when access tokens have been loaded from the server.
 */
public interface AccessLoadHandler {

    void loaded();

}
