/*
 * Bundles the setting toggle layout's root with its title text, subtitle text and switch, all
 * already found, so callers read and change them directly without looking them up.
 */
package toggle;

import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of layout_setting_toggle.
 */
public final class SettingToggleBinding {
    public final ConstraintLayout root;
    public final TextView subtitle;
    public final TextView title;
    public final SwitchCompat toggleButton;

    public SettingToggleBinding(ConstraintLayout root, TextView subtitle, TextView title, SwitchCompat toggleButton) {
        this.root = root;
        this.subtitle = subtitle;
        this.title = title;
        this.toggleButton = toggleButton;
    }
}
