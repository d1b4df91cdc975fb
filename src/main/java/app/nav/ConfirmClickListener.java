/*
 * On any dialog button, reports result 101 to the progress callback if one is set and then
 * restarts the startup flow; the pressed button is not checked.
 */
package app.nav;

import android.app.Activity;
import android.content.DialogInterface;

import listener.ProgressListener;

/**
 * - <b>다이얼로그 버튼 클릭 콜백 리스너</b><br>
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ProgressListener callback;
    public final StartupFlow owner;
    public final Activity activity;

    public ConfirmClickListener(Activity activity, ProgressListener callback, StartupFlow owner) {
        super();
        this.callback = callback;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(101);
        }

        // Timing restarts from the click, not from the original launch.
        long startTime = System.currentTimeMillis();
        owner.runStartupFlow(this.activity, startTime, callback);
    }
}
