package arc.mf.dtype;

import java.util.List;

/**
 * Receives the variants (e.g. languages) a dynamic enumeration offers.
 */
public interface DynamicEnumerationVariantsHandler {

    void handle(List<EnumerationType.Value<String>> variants);

}
