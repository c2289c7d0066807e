/*
 * Keeps only error messages: warnings passed to report are dropped, and the error list is created
 * on the first error, so it stays null until one is reported.
 */
package arc.mf.dtype;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the problems found while validating a definition.
 */
public class ValidationReport {

    public static enum Event {
        ERROR, WARNING
    }

    private List<String> _errors;

    public void report(Event e, String message) {
        if (e == Event.ERROR) {
            if (_errors == null) {
                _errors = new ArrayList<String>();
            }
            _errors.add(message);
        }
    }

}
