// Stands in for CameraX's OptionsBundle and MutableOptionsBundle (CameraX is not served): a use case's options by id.
package coreimpl;

import java.util.HashMap;
import java.util.Map;

public final class OptionsBundle {
    public final Map<String, Object> options = new HashMap<>();

    public void insertOption(String option, Object value) {
        options.put(option, value);
    }

    public Object retrieveOption(String option) {
        return options.get(option);
    }

    /** A copy of bundle, as a use case config keeps it. */
    public static OptionsBundle from(OptionsBundle bundle) {
        OptionsBundle copy = new OptionsBundle();
        copy.options.putAll(bundle.options);
        return copy;
    }
}
