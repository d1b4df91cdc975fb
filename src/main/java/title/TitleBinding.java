/*
 * Bundles the title layout's root together with its button, line and text views, already found, so
 * callers use them without lookups.
 */
package title;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of layout_title.
 */
public final class TitleBinding {
    public final ConstraintLayout root;
    public final ImageView button;
    public final View line;
    public final TextView text;

    public TitleBinding(ConstraintLayout root, ImageView button, View line, TextView text) {
        this.root = root;
        this.button = button;
        this.line = line;
        this.text = text;
    }
}
