/*
 * A settings row made of a title, a subtitle and a SwitchCompat, inflated and bound in the
 * constructor. Switch changes go to a SettingToggleListener built with this layout, while callers
 * read and write the texts, the stored toggleListener and the switch state through the accessors.
 * setToggleState stores a suppressListener flag before flipping the switch, so the value is in
 * place when the switch's change listener fires.
 */
package kr.co.raltalin.cnbc.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kr.co.raltalin.cnbc.R;

import app.settings.SettingToggleListener;

import toggle.SettingToggleBinding;

public final class SettingToggleLayout extends ConstraintLayout {
    public SettingToggleBinding binding;
    /**
     * Starts true after construction and is overwritten only by setToggleState when the state
     * actually changes.
     */
    public boolean suppressListener;
    public Function2<? super Boolean, ? super Boolean, Unit> toggleListener;

    public final void setDarkMode(boolean isDarkMode) {
        // Only the title is recolored; the subtitle keeps its layout color.
        int textColorId = isDarkMode ? kr.co.raltalin.cnbc.R.color.fontColorDarkDefault : kr.co.raltalin.cnbc.R.color.fontColorDefault;
        Context context = this.getContext();
        Integer textColorValue;
        if (context == null) {
            textColorValue = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColorValue = context.getColor(textColorId);
        } else {
            textColorValue = context.getResources().getColor(textColorId);
        }

        if (textColorValue != null) {
            int textColor = textColorValue.intValue();
            binding.title.setTextColor(textColor);
        }

    }

    public final String getSubtitle() {
        return binding.subtitle.getText().toString();
    }

    public final String getTitle() {
        return binding.title.getText().toString();
    }

    @SuppressWarnings("unchecked")
    public final Function2<Boolean, Boolean, Unit> getToggleListener() {
        return (Function2<Boolean, Boolean, Unit>) this.toggleListener;
    }

    /**
     * Returns without touching suppressListener when the switch already has newState, so no change
     * event fires. Otherwise the flag is stored first because setChecked invokes the
     * checked-change listener synchronously.
     */
    public final void setToggleState(boolean newState, boolean suppress) {
        if (binding.toggleButton.isChecked() == newState) {
            return;
        }
        this.suppressListener = suppress;
        binding.toggleButton.setChecked(newState);
    }

    public final void setSubtitle(String value) {
        binding.subtitle.setText(value);
    }

    public final void setTitle(String value) {
        binding.title.setText(value);
    }

    public final void setToggleListener(Function2<? super Boolean, ? super Boolean, Unit> value) {
        this.toggleListener = value;
    }

    public SettingToggleLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Inflated with attachToRoot false and then added by hand, so root is the inflated layout
        // itself rather than this view.
        View root = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_setting_toggle, this, false);
        addView(root);
        // missingId is advanced before each lookup, so if subtitle, title or toggleButton is
        // absent the exception names the first one not found.
        int missingId = R.id.subtitle;
        TextView subtitle = (TextView) ViewBindings.findChildViewById(root, R.id.subtitle);
        if (subtitle != null) {
            missingId = R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(root, R.id.title);
            if (title != null) {
                missingId = R.id.toggleButton;
                SwitchCompat toggleButton = (SwitchCompat) ViewBindings.findChildViewById(root, R.id.toggleButton);
                if (toggleButton != null) {
                    this.binding = new SettingToggleBinding((ConstraintLayout) root, subtitle, title, toggleButton);
                    this.binding.toggleButton.setOnCheckedChangeListener(new SettingToggleListener(this));
                    this.suppressListener = true;
                    return;
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
