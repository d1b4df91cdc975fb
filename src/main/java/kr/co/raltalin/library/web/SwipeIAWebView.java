/*
 * There is only a Context constructor, so layout inflation, which needs one taking an
 * AttributeSet, can't create this class.
 */
package kr.co.raltalin.library.web;

import android.content.Context;

/**
 * The web view the screens create when their layout has none; it goes into the pull-to-refresh
 * container.
 */
public class SwipeIAWebView extends IAWebView {

    public SwipeIAWebView(Context context) {
        super(context);
    }
}
