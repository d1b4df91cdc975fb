/*
 * Chains two Firebase tasks. A failed token task reports false to the wrapper at once. A
 * successful one starts a subscription to the article topic, and that task's success becomes the
 * reported result. Either way the wrapper hears one result for each completion of the token task.
 */
package topic;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.push.NotificationHelper;
import app.push.TopicCallbackWrapper;

/**
 * Runs when the push token task completes: with a token, subscribes the article topic and reports
 * the outcome to the wrapper; without one, reports failure.
 */
public final class TopicSubscribeListener implements OnCompleteListener<String> {

    /**
     * PushTest's sample push bundles name this topic in their "from" entry as
     * /topics/article_prod.
     */
    public static final String ARTICLE_TOPIC = "article_prod";

    public final TopicCallbackWrapper wrapper;
    public final NotificationHelper helper;

    public TopicSubscribeListener(TopicCallbackWrapper wrapper, NotificationHelper helper) {
        this.wrapper = wrapper;
        this.helper = helper;
    }

    @Override
    public final void onComplete(@NonNull Task<String> task) {
        if (!task.isSuccessful()) {
            wrapper.onResult(false);
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(ARTICLE_TOPIC)
                .addOnCompleteListener(subscribed -> wrapper.onResult(subscribed.isSuccessful()));
    }
}
