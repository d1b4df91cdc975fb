/*
 * A title bar holding a back-arrow button, a divider line and a text label, inflated and bound in
 * the constructor. The button gets a TitleClickListener built with this layout and the number 1,
 * and the layout separately stores an OnClickListener through its accessors. setDarkMode recolors
 * the text, the line and the arrow icon together for the chosen theme.
 */
package kr.co.raltalin.cnbc.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import kr.co.raltalin.cnbc.R;

import title.TitleBinding;

import app.ui.TitleClickListener;

public final class TitleLayout extends ConstraintLayout {
    public TitleBinding binding;
    public OnClickListener buttonClickListener;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The root is inflated unattached and then added, so root refers to the inflated layout
        // rather than this view.
        View root = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_title, this, false);
        addView(root);
        // missingId is moved forward before each lookup, so a missing titleButton, titleLine or
        // titleText is reported by the resource name of the first one absent.
        int missingId = R.id.titleButton;
        ImageView button = (ImageView) ViewBindings.findChildViewById(root, R.id.titleButton);
        if (button != null) {
            missingId = R.id.titleLine;
            View line = ViewBindings.findChildViewById(root, R.id.titleLine);
            if (line != null) {
                missingId = R.id.titleText;
                TextView text = (TextView) ViewBindings.findChildViewById(root, R.id.titleText);
                if (text != null) {
                    this.binding = new TitleBinding((ConstraintLayout) root, button, line, text);
                    button.setOnClickListener(new TitleClickListener(this, 1));
                    return;
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void setDarkMode(boolean isDarkMode) {
        int textColorId = isDarkMode ? kr.co.raltalin.cnbc.R.color.fontColorDarkDefault : kr.co.raltalin.cnbc.R.color.fontColorDefault;
        int lineColorId = isDarkMode ? kr.co.raltalin.cnbc.R.color.lineColorDark : kr.co.raltalin.cnbc.R.color.lineColorLight;
        // A null context leaves the text color unchanged; otherwise API 23 and up use
        // Context.getColor and older versions the Resources form.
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
            binding.text.setTextColor(textColor);
        }

        // The line color is resolved separately with the same fallback, so a missing context skips
        // this color too.
        Context lineContext = this.getContext();
        Integer lineColorValue;
        if (lineContext == null) {
            lineColorValue = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lineColorValue = lineContext.getColor(lineColorId);
        } else {
            lineColorValue = lineContext.getResources().getColor(lineColorId);
        }

        if (lineColorValue != null) {
            int lineColor = lineColorValue.intValue();
            binding.line.setBackgroundColor(lineColor);
        }

        // The arrow icon is white for dark mode and black for light mode, matching the text and
        // line colors set above.
        int iconId;
        ImageView button;
        if (isDarkMode) {
            button = binding.button;
            iconId = kr.co.raltalin.cnbc.R.drawable.ic_back_white;
        } else {
            button = binding.button;
            iconId = kr.co.raltalin.cnbc.R.drawable.ic_back_black;
        }

        button.setImageResource(iconId);
    }

    public final OnClickListener getButtonClickListener() {
        return this.buttonClickListener;
    }

    public final String getText() {
        return binding.text.getText().toString();
    }

    public final void setButtonClickListener(OnClickListener listener) {
        // Only stores the reference; the click listener attached to the button in the constructor
        // is not replaced here.
        this.buttonClickListener = listener;
    }

    public final void setText(String value) {
        binding.text.setText(value);
    }

}
