/*
 * Turns push notifications on from a dialog click, then lets startup go on. It saves the enabled
 * state and asks Firebase Messaging for the device token, leaving TopicSubscribeListener to act
 * once the token task completes. It then reports 101 and restarts the flow without waiting for
 * that task.
 */
package app.nav;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.google.firebase.messaging.FirebaseMessaging;

import app.push.NotificationHelper;
import app.push.TopicCallbackWrapper;
import listener.ProgressListener;
import topic.TopicSubscribeListener;

public final class TopicSubscribeClickListener implements DialogInterface.OnClickListener {
    public final StartupFlow owner;
    public final Context appContext;
    public final ProgressListener callback;
    public final Activity activity;

    public TopicSubscribeClickListener(StartupFlow owner, Context appContext, ProgressListener callback, Activity activity) {
        super();
        this.owner = owner;
        this.appContext = appContext;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final StartupFlow flow = owner;
        final Context context = appContext;
        final NotificationHelper helper = new NotificationHelper(context);
        // The enabled state is saved first, so it is stored however the token task later ends.
        helper.savePushState(true);
        // 푸시 설정 후 FirebaseMessaging 작업에 리스너 등록
        final TopicCallbackWrapper wrapper = new TopicCallbackWrapper(null);
        FirebaseMessaging instance;
        synchronized (FirebaseMessaging.class) {
            instance = FirebaseMessaging.getInstance();
        }
        // The token arrives asynchronously; the listener gets the helper and a wrapper built with
        // no inner callback.
        instance.getToken().addOnCompleteListener(new TopicSubscribeListener(wrapper, helper));
        final ProgressListener progressCallback = callback;
        if (progressCallback != null) {
            progressCallback.onResult(101);
        }
        // The flow restarts timing from the click moment.
        long startTime = System.currentTimeMillis();
        flow.runStartupFlow(this.activity, startTime, progressCallback);
    }

}
