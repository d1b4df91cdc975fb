/*
 * Colours the status and navigation bars for a dark or light look. setLightStatusBar takes the
 * matching background colour and applies it to both bars. It then switches the light-bar
 * appearance through WindowInsetsControllerCompat and updates the light-status-bar flag on the
 * decor view. Nothing happens below API 23, and any exception is swallowed, so a styling failure
 * never reaches the caller.
 */
package app.nav;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kr.co.raltalin.cnbc.R;

public final class StatusBarUtils {

    // region Nested Types
    public static final class Appearance {

        // region Public API
        public static void setLightStatusBar(final Activity activity, boolean useDark) {
            // Activity.getColor and the light-status-bar flag need API 23, so older devices keep
            // their current bars.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }

            try {
                final Window window = activity.getWindow();
                // The current visibility flags are read first, so only the light-status-bar bit
                // changes and every other flag is written back unchanged.
                int flags = window.getDecorView().getSystemUiVisibility();

                if (useDark) {
                    // useDark true picks backgroundColorDark with light bar icons; false picks
                    // backgroundColorLight with dark icons.
                    final Number darkColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? activity.getColor(R.color.backgroundColorDark)
                            : activity.getResources().getColor(R.color.backgroundColorDark);

                    if (darkColor != null) {
                        window.setStatusBarColor(darkColor.intValue());
                        window.setNavigationBarColor(darkColor.intValue());

                        // The dark branch turns light status and navigation bars off and clears the
                        // bit; the light branch mirrors it with true and sets the bit. With no
                        // controller, only the raw bit changes.
                        final WindowInsetsControllerCompat ctrl = ViewCompat.getWindowInsetsController(window.getDecorView());
                        if (ctrl != null) {
                            ctrl.setAppearanceLightStatusBars(false);
                            ctrl.setAppearanceLightNavigationBars(false);
                        }
                        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                        window.getDecorView().setSystemUiVisibility(flags);
                    }
                } else {
                    final Number lightColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? activity.getColor(R.color.backgroundColorLight)
                            : activity.getResources().getColor(R.color.backgroundColorLight);

                    // Both branches work the same way and differ only in the colour resource, the
                    // boolean passed to the controller, and whether the bit is set or cleared.
                    if (lightColor != null) {
                        window.setStatusBarColor(lightColor.intValue());
                        window.setNavigationBarColor(lightColor.intValue());

                        final WindowInsetsControllerCompat ctrl = ViewCompat.getWindowInsetsController(window.getDecorView());
                        if (ctrl != null) {
                            ctrl.setAppearanceLightStatusBars(true);
                            ctrl.setAppearanceLightNavigationBars(true);
                        }
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                        window.getDecorView().setSystemUiVisibility(flags);
                    }
                }
            } catch (final Exception ignored) {
                // No-op
            }
        }
        // endregion
    }
    // endregion
}
