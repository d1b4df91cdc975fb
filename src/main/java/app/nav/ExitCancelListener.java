/*
 * Handles a cancelled startup dialog by first cancelling all of the startup flow's pending work
 * and then finishing the splash activity.
 */
package app.nav;

import android.app.Activity;
import android.content.DialogInterface;

import kr.co.raltalin.cnbc.app.SplashActivity;

public final class ExitCancelListener implements DialogInterface.OnCancelListener {

    public final StartupFlow presenter;

    public final Activity activity;

    @Override
    public final void onCancel(DialogInterface dialog) {
        StartupFlow presenterObj = presenter;
        presenterObj.cancelAll();
        activity.finish();
    }

    public ExitCancelListener(StartupFlow presenter, SplashActivity activity) {
        super();
        this.presenter = presenter;
        this.activity = activity;
    }
}
