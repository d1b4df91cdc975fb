/*
 * Single-method contract turning an Intent plus a fallback SpecIntent into a SpecIntent.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;

public interface IntentInterceptor {
    SpecIntent intercept(Context context, Intent input, SpecIntent fallback);
}
