/*
 * Implemented by receivers of polled events; the filters decide what is fetched and delivered.
 */
package arc.mf.event;

import java.util.List;

public interface Subscriber {
    List<Filter> systemEventFilters();

    void process(SystemEvent event) throws Throwable;
}
