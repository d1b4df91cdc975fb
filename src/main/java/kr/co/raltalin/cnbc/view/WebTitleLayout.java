/*
 * A title strip inflated from layout_web_title with a main label, a sub label and a close control.
 * Callers fill both labels with setTitles and attach a close handler with setupClose.
 */
package kr.co.raltalin.cnbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.co.raltalin.cnbc.R;

public final class WebTitleLayout extends FrameLayout {
    private final void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_web_title, this, true);
    }

    public final void setTitles(String title, String sub) {
        // Both labels are looked up on every call; either one missing from the layout is skipped
        // rather than failing.
        TextView titleView = (TextView) this.findViewById(R.id.web_title_label);
        TextView subView = (TextView) this.findViewById(R.id.web_title_label_sub);
        if (titleView != null) {
            titleView.setText(title);
        }

        if (subView != null) {
            subView.setText(sub);
        }

    }

    public final void setupClose(View.OnClickListener listener) {
        View closeView = this.findViewById(R.id.web_title_close);
        // Without a close view in the layout the listener is dropped.
        if (closeView == null) {
            return;
        }
        closeView.setOnClickListener(listener);
    }

    public WebTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }

}
