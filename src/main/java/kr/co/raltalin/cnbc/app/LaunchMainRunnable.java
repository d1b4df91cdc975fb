/*
 * A Runnable the splash screen uses to start MainWebActivity. Depending on splash.lastStatus, it
 * carries over either the launch intent's data or its push extras. It then fades out and closes
 * the splash.
 */
package kr.co.raltalin.cnbc.app;

import android.content.Intent;

import kr.co.raltalin.cnbc.R;
import kr.co.raltalin.cnbc.messaging.MessagingService;

/**
 * Kind 1: the splash screen's hand-over. Opens MainWebActivity according to the last startup
 * status (102 passes the deep-link data, 105 the push extras, 103 starts plainly), then finishes
 * the splash.
 */
public final class LaunchMainRunnable implements Runnable {
    public final SplashActivity splash;
    public final int kind;

    public LaunchMainRunnable(SplashActivity splash, int kind) {
        this.splash = splash;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A splash that is already finishing starts nothing and is not finished again.
        if (splash.isFinishing()) {
            return;
        }
        Intent launch = splash.getIntent();
        Intent intent = new Intent(splash, MainWebActivity.class);
        // Any status other than 102 and 105 starts the main screen with no data or extras from the
        // launch.
        if (splash.lastStatus == 102) {
            intent.setData(launch.getData());
        } else if (splash.lastStatus == 105) {
            MessagingService.PushIntentExtras.addPushExtrasToIntent(launch.getExtras(), intent);
        }
        splash.startActivity(intent);
        // The transition is set right after startActivity, which is when it applies to that screen
        // change.
        splash.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        splash.finish();
    }
}
