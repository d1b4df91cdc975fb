/*
 * Dialog click handler that cancels all startup flow work and then finishes the activity; both
 * kinds do the same, except that kind 0 skips finish for a null activity while other kinds need a
 * non-null one.
 */
package app.nav;

import android.app.Activity;
import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final StartupFlow presenter;

    public final Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
        case 0: {
            StartupFlow presenterObj = this.presenter;
            presenterObj.cancelAll();

            Activity act = this.activity;
            if (act != null) {
                act.finish();
            }
            break;
        } default: {
            StartupFlow presenterObj2 = this.presenter;
            presenterObj2.cancelAll();
            this.activity.finish();
            break;
        }
        }
    }

    /**
     * kind only selects the branch in onClick, where 0 is the one value treated specially.
     */
    public ExitClickListener(StartupFlow presenter, Activity activity, int kind) {
        super();
        this.kind = kind;
        this.presenter = presenter;
        this.activity = activity;
    }
}
