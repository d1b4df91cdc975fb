/*
 * Single-method contract turning an Intent plus the previous SpecIntent into a SpecIntent.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;

public interface IntentRouter {
    SpecIntent route(Context context, Intent input, SpecIntent prev);
}
