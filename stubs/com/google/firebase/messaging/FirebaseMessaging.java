// Stand-in for the Firebase Cloud Messaging client's FirebaseMessaging. The served SDK needs
// Google's push servers for every token and topic call, which no run or test of this app can
// reach. This one keeps the token and the topic set on the device instead: in the application's
// SharedPreferences file "com.google.firebase.messaging", under the keys "token" and "topics".
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The messaging client of the default {@link FirebaseApp}: the install's registration token and
 * the topics it is subscribed to. Every call completes at once and returns a completed task.
 */
public class FirebaseMessaging {

    private static final String PREFERENCES_NAME = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOPICS = "topics";

    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9\\-_.~%]{1,900}");
    private static final int TOKEN_BYTES = 32;

    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final SecureRandom random = new SecureRandom();

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /**
     * Returns the client of the default app, the same one on every call while that app lasts.
     *
     * @throws IllegalStateException if the default FirebaseApp is not initialized
     */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp defaultApp = FirebaseApp.getInstance();
        if (instance == null || instance.app != defaultApp) {
            instance = new FirebaseMessaging(defaultApp);
        }
        return instance;
    }

    /**
     * Returns this install's token. The first call makes a random one and stores it; later calls
     * return the stored one.
     */
    public synchronized Task<String> getToken() {
        SharedPreferences preferences = preferences();
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[TOKEN_BYTES];
            random.nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            // Unlike the Firebase SDK, making a token here raises no onNewToken call on the
            // messaging service.
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return Tasks.forResult(token);
    }

    /**
     * Adds the topic to this install's topic set.
     *
     * @throws IllegalArgumentException if the topic name is not one FCM accepts
     */
    public Task<Void> subscribeToTopic(String topic) {
        checkTopicName(topic);
        changeTopics(topic, true);
        return Tasks.forResult(null);
    }

    /**
     * Removes the topic from this install's topic set.
     *
     * @throws IllegalArgumentException if the topic name is not one FCM accepts
     */
    public Task<Void> unsubscribeFromTopic(String topic) {
        checkTopicName(topic);
        changeTopics(topic, false);
        return Tasks.forResult(null);
    }

    private static void checkTopicName(String topic) {
        // Unlike the Firebase SDK, which strips a leading "/topics/" before this check, this stub
        // throws for such a name.
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format " + TOPIC_NAME.pattern());
        }
    }

    private synchronized void changeTopics(String topic, boolean subscribe) {
        SharedPreferences preferences = preferences();
        // The set that getStringSet returns must not be changed, so the change goes to a copy.
        Set<String> topics = new HashSet<>(preferences.getStringSet(KEY_TOPICS, new HashSet<>()));
        boolean changed = subscribe ? topics.add(topic) : topics.remove(topic);
        if (changed) {
            preferences.edit().putStringSet(KEY_TOPICS, topics).apply();
        }
    }

    private SharedPreferences preferences() {
        return app.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
