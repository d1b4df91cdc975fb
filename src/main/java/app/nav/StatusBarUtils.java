package app.nav;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import g0.a0_2;
import g0.o0_2;

import kr.co.raltalin.cnbc.R;

/**
 * Status and navigation bar colouring for an activity window.
 */
public final class StatusBarUtils {

    // region Nested Types
    public static final class Appearance {

        // region Public API
        public static void setLightStatusBar(final Activity activity, boolean useDark) {
            // Below API 23 nothing changes, since Context.getColor and the light status-bar flag
            // need it. Any exception below is swallowed and never reaches the caller.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }

            try {
                final Window window = activity.getWindow();
                // The visibility bits are read once and only the light-status bit is changed, so
                // other flags already set on the decor view are kept.
                int flags = window.getDecorView().getSystemUiVisibility();

                if (useDark) {
                    final Number darkColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? activity.getColor(R.color.backgroundColorDark)
                            : activity.getResources().getColor(R.color.backgroundColorDark);

                    if (darkColor != null) {
                        window.setStatusBarColor(darkColor.intValue());
                        window.setNavigationBarColor(darkColor.intValue());

                        // The dark branch passes false to impl.b and impl.a and clears the bit;
                        // the light branch mirrors it with true and sets the bit. With no
                        // controller, only the raw bit changes.
                        final o0_2 ctrl = a0_2.i(window.getDecorView());
                        if (ctrl != null) {
                            final o0_2.e_2 impl = ctrl.a;
                            impl.b(false);
                            impl.a(false);
                        }
                        // 0x2000 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
                        flags &= ~0x00002000;

                        window.getDecorView().setSystemUiVisibility(flags);
                    }
                } else {
                    final Number lightColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? activity.getColor(R.color.backgroundColorLight)
                            : activity.getResources().getColor(R.color.backgroundColorLight);

                    if (lightColor != null) {
                        window.setStatusBarColor(lightColor.intValue());
                        window.setNavigationBarColor(lightColor.intValue());

                        final o0_2 ctrl = a0_2.i(window.getDecorView());
                        if (ctrl != null) {
                            final o0_2.e_2 impl = ctrl.a;
                            impl.b(true);
                            impl.a(true);
                        }
                        flags |= 0x00002000;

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
