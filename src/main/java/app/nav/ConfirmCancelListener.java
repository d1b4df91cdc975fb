/*
 * Resumes the startup flow when the dialog is cancelled by back press or by a touch outside it,
 * after reporting result 101 to the progress callback if one is set.
 */
package app.nav;

import android.app.Activity;
import android.content.DialogInterface;

import listener.ProgressListener;

/**
 * - <b>다이얼로그 Cancel 콜백 리스너</b><br>
 */
public final class ConfirmCancelListener implements DialogInterface.OnCancelListener {
    public final ProgressListener callback;
    public final StartupFlow owner;
    public final Activity activity;

    public ConfirmCancelListener(Activity activity, ProgressListener callback, StartupFlow owner) {
        super();
        this.callback = callback;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onResult(101);
        }

        // The start time is the cancel moment, so the flow's timing restarts from here.
        long startTime = System.currentTimeMillis();
        owner.runStartupFlow(this.activity, startTime, callback);
    }
}
