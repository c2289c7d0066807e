package arc.mf.session;

/**
 * A server service, known by name.
 */
public interface Service {

    String name();

}
