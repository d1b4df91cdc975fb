/*
 * Acts on the chosen dialog item: items 1 and 2 close the screen, item 3 marks the check as
 * skipped and resumes the startup flow, and any other value does nothing.
 */
package app.nav;

import android.app.Activity;
import android.content.DialogInterface;

import listener.ProgressListener;

/**
 * - <b>다이얼로그 항목 클릭 콜백 리스너</b><br>
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final StartupFlow owner;
    public final long startTime;
    public final ProgressListener callback;

    public RetryClickListener(long startTime, Activity activity, ProgressListener callback, StartupFlow owner) {
        super();
        this.activity = activity;
        this.owner = owner;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final StartupFlow flow = owner;
        final Activity act = this.activity;
        // Once the activity is finishing, every choice is ignored.
        if (!act.isFinishing()) {
            // 1, 2 : 화면 종료 / 3 : 재시도 표시 후 진행 계속
            switch (which) {
                default: {
                    break;
                }
                case 3: {
                    // skipCheck is set before the rerun so the restarted flow sees it; unlike the
                    // other listeners, this rerun keeps the start time given to the constructor.
                    flow.updateState.skipCheck = true;
                    flow.runStartupFlow(act, startTime, callback);
                    break;
                }
                case 1:
                case 2: {
                    act.finish();
                    break;
                }
            }
        }
    }

}
