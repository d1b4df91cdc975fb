/*
 * A holder for three splash views and an int kind, all final and each set once by the constructor.
 */
package databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_splash.
 */
public final class ActivitySplashBinding {
    public final int kind;
    public final ConstraintLayout root;
    public final TextView date;
    public final ImageView logo;

    public ActivitySplashBinding(ConstraintLayout root, TextView date, ImageView logo, int kind) {
        this.kind = kind;
        this.root = root;
        this.date = date;
        this.logo = logo;
    }
}
