/*
 * Handles a dialog button in one of two modes, chosen by which constructor was used. Mode 0 clears
 * the cached intro model and restarts the startup flow. Mode 1 leaves for an external link or for
 * the app's store page. The shared fields data and extra hold different types in each mode, so
 * each onClick branch casts them back to what its constructor stored.
 */
package app.nav;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import listener.ProgressListener;
import logging.ErrorLogger;

/**
 * 다이얼로그 버튼 클릭 리스너<br>
 * - kind 0 : 진행 계속<br>
 * - kind 1 : 지정 링크 또는 스토어로 이동<br>
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object data;
    public final Activity activity;
    public final Object extra;

    /**
     * Mode 0: data holds the flow to resume and extra holds the progress callback passed on to it.
     */
    public ActionClickListener(Activity act, ProgressListener callback, StartupFlow owner) {
        this.kind = 0;
        this.data = owner;
        this.activity = act;
        this.extra = callback;
    }

    /**
     * Mode 1: data holds the link, which may be empty, and extra is the context used to start the
     * store intent.
     */
    public ActionClickListener(String data, Context extra, Activity activity) {
        this.kind = 1;
        this.data = data;
        this.extra = extra;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only 0 and 1 are ever set, so the default branch handles mode 1.
        switch (kind) {
            case 0: {
                final StartupFlow owner = (StartupFlow) data;
                final Activity act = activity;
                final ProgressListener callback = (ProgressListener) extra;
                // Clearing the shared intro model makes the restarted flow run without the earlier
                // config result, and the start time is the click moment.
                UrlRouter.introModel = null;
                final long startTime = System.currentTimeMillis();
                owner.runStartupFlow(act, startTime, callback);
                return;
            }
            default: {
                final String link = (String) data;
                final Context context = (Context) this.extra;
                final Activity act = activity;
                ErrorLogger.log("--     Link to the google play store.");
                // A non-empty link wins; the store page is the fallback only when the link is null
                // or empty.
                if (!TextUtils.isEmpty(link)) {
                    final Intent goIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                    try {
                        act.startActivity(goIntent);
                        // The activity is finished only after the view intent starts; if
                        // startActivity throws, the catch logs it and the screen stays open.
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                    return;
                }
                final String packageName = context.getPackageName();
                try {
                    final StringBuilder append = new StringBuilder();
                    append.append("market://details?id=");
                    append.append(packageName);
                    final Uri uri = Uri.parse(append.toString());
                    final StringBuilder append2 = new StringBuilder();
                    append2.append("uri=market://details?id=");
                    append2.append(packageName);
                    ErrorLogger.log(append2.toString());
                    final Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // NEW_TASK is needed because the intent is started from a plain Context rather
                    // than an activity; unlike the link path, this path leaves the activity open.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }

                return;
            }
        }
    }
}
