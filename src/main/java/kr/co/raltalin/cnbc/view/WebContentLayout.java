/*
 * Inflates layout_web_content into itself and keeps a reference to its IAWebView, found by the
 * web_content_renderer id, for callers to fetch through getWebView.
 */
package kr.co.raltalin.cnbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import kr.co.raltalin.cnbc.R;
import kr.co.raltalin.library.web.IAWebView;

public final class WebContentLayout extends FrameLayout {
    public IAWebView webView;

    private final void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_web_content, this, true);
        // If the id is absent findViewById gives null, so getWebView returns null until setWebView
        // stores another view.
        setWebView((IAWebView) this.findViewById(R.id.web_content_renderer));
    }

    public final IAWebView getWebView() {
        return this.webView;
    }

    public final void setWebView(IAWebView webView) {
        this.webView = webView;
    }

    public WebContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }

}
