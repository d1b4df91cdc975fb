/*
 * A Runnable that dispatches on kind. Kind 3 reloads the MainWebActivity's web view. Every other
 * kind calls onComplete on a ProgressListener target.
 */
package app.nav;

import android.webkit.WebView;

import kr.co.raltalin.cnbc.app.MainWebActivity;
import listener.ProgressListener;

/**
 * Kind 3: after a dark-mode change made on another screen, reloads the main screen's page so it
 * shows in the new mode. Kind 4: the startup worker's end, the listener's completion.
 */
public final class ActionRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ActionRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                WebView webView = ((MainWebActivity) target).getWebView();
                // A null web view makes kind 3 a no-op instead of a crash.
                if (webView != null) {
                    webView.reload();
                }
                return;
            }
            default: {
                // This branch runs for every kind except 3, not just 4. A null target is skipped.
                ProgressListener listener = (ProgressListener) target;
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }
    }
}
