/*
 * On cancel, drops the shared intro model and restarts the startup flow from the current time. It
 * follows the same path as mode 0 of ActionClickListener and reports no result to the callback
 * first.
 */
package app.nav;

import android.app.Activity;
import android.content.DialogInterface;

import listener.ProgressListener;

/**
 * 다이얼로그 취소 리스너
 * - 진행 계속
 */
public final class SplashCancelListener implements DialogInterface.OnCancelListener {
    public final StartupFlow owner;
    public final Activity activity;
    public final ProgressListener callback;

    public SplashCancelListener(Activity act, ProgressListener callback, StartupFlow owner) {
        super();
        this.owner = owner;
        this.activity = act;
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        final StartupFlow flow = owner;
        UrlRouter.introModel = null;
        final long startTime = System.currentTimeMillis();
        flow.runStartupFlow(activity, startTime, callback);
    }

}
