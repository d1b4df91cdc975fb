/*
 * Exposes a static instance field; constructing one stores no state.
 */
package app.webview;

import java.util.ArrayList;

public final class Registry {
    public static Registry instance;

    public Registry() {
        new ArrayList<>();
    }

}
