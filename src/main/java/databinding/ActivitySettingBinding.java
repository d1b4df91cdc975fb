/*
 * A view-binding style holder. The constructor takes views that are already found and stores each
 * in a final field; it does no lookup or inflation itself.
 */
package databinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import kr.co.raltalin.cnbc.view.SettingToggleLayout;
import kr.co.raltalin.cnbc.view.TitleLayout;

/**
 * Views of activity_setting.
 */
public final class ActivitySettingBinding {
    /**
     * The top-level ConstraintLayout of the settings layout.
     */
    public final ConstraintLayout root;
    /**
     * The toggle that the article push result callbacks switch off when a topic call reports
     * false.
     */
    public final SettingToggleLayout articlePushToggle;
    public final TextView labelEnv;
    public final TextView labelVersion;
    public final TextView labelVersionValue;
    public final TitleLayout titleLayout;

    public ActivitySettingBinding(ConstraintLayout root, SettingToggleLayout articlePushToggle, TextView labelEnv,
            TextView labelVersion, TextView labelVersionValue, TitleLayout titleLayout) {
        this.root = root;
        this.articlePushToggle = articlePushToggle;
        this.labelEnv = labelEnv;
        this.labelVersion = labelVersion;
        this.labelVersionValue = labelVersionValue;
        this.titleLayout = titleLayout;
    }
}
