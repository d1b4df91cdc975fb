// Stand-in for an internal flag registry of the Google Analytics SDK (not served); only unused
// code in app.core.AppHelpers reads it.
package measurement;

import java.util.ArrayList;
import java.util.List;

public final class FlagRegistry {
    public static final List<Object> flags = new ArrayList<>();
}
