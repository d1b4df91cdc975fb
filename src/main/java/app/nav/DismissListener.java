/*
 * Restarts the startup flow whenever the dialog is dismissed, using the current time as the start
 * time.
 */
package app.nav;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import kr.co.raltalin.cnbc.app.SplashActivity;
import listener.ProgressListener;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final StartupFlow owner;
    public final FragmentActivity activity;
    public final ProgressListener callback;

    /**
     * The constructor takes the splash activity type specifically, but stores it only as a
     * FragmentActivity for the flow.
     */
    public DismissListener(StartupFlow owner, SplashActivity act, ProgressListener callback) {
        super();
        this.owner = owner;
        this.activity = act;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        final StartupFlow flow = owner;
        final FragmentActivity act = activity;
        final long startTime = System.currentTimeMillis();
        final ProgressListener callback = this.callback;
        flow.runStartupFlow(act, startTime, callback);
    }

}
