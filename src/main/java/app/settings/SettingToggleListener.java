/*
 * Relays a compound button's checked change to the layout's two-argument callback, passing the new
 * state and the layout's current suppressListener value, then sets that flag to true.
 */
package app.settings;

import android.widget.CompoundButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kr.co.raltalin.cnbc.view.SettingToggleLayout;

/** Forwards checked-state changes of a {@link SettingToggleLayout} to its toggle listener. */
public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingToggleLayout toggleLayout;

    public SettingToggleListener(final SettingToggleLayout toggleLayout) {
        this.toggleLayout = toggleLayout;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        final SettingToggleLayout layout = toggleLayout;
        Function2<? super Boolean, ? super Boolean, Unit> listener = layout.toggleListener;
        if (listener != null) {
            listener.invoke(isChecked, layout.suppressListener);
        }
        // Set only after the callback, so this call passes the flag's earlier value.
        layout.suppressListener = true;
    }
}
