/*
 * A FrameLayout that fills itself with the layout_progress views on construction, passing
 * attachToRoot true so the inflated views become its direct children.
 */
package kr.co.raltalin.cnbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import kr.co.raltalin.cnbc.R;

public final class ProgressLayout extends FrameLayout {
    private final void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_progress, this, true);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }
}
