/*
 * On process start, sets up error logging and turns off WebView remote debugging. While UrlRouter
 * reports the intro as not done, it marks the intro done, then creates and deletes a notification
 * channel through NotificationHelper.
 */
package kr.co.raltalin.cnbc;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import logging.ErrorLogger;

import app.nav.UrlRouter;

import app.push.NotificationHelper;

public final class SBSCNBCApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        ErrorLogger.init();
        ErrorLogger.install();
        WebView.setWebContentsDebuggingEnabled(false);
        Context ctx = getApplicationContext();
        if (!UrlRouter.isIntroDone(ctx)) {
            Context ctx2 = getApplicationContext();
            // Marked before the channel work, so the flag is set even if that work throws.
            UrlRouter.setIntroDone(ctx2);
            Context ctx3 = getApplicationContext();
            NotificationHelper notificationHelper = new NotificationHelper(ctx3);
            notificationHelper.createChannel();
            notificationHelper.deleteChannel();
        }
    }
}
