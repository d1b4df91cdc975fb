// Stand-in for the Firebase Cloud Messaging client's RemoteMessage. The served SDK needs Google's
// push servers for every token and topic call, which no run or test of this app can reach, so the
// messaging client is replaced; this is the message it hands to FirebaseMessagingService, read
// from a Bundle laid out as FCM delivers it.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One push message. Its Bundle holds the data entries as plain string keys, beside reserved keys
 * that start with "google." or "gcm." or are "from", "message_type" or "collapse_key". The
 * notification's fields are under "gcm.notification.&lt;field&gt;" or the short form
 * "gcm.n.&lt;field&gt;".
 */
public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private static final String NOTIFICATION_SHORT_PREFIX = "gcm.n.";

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    /**
     * Returns the message's data entries: every string value under a key that is not reserved.
     */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> entries = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = value(bundle, key);
                if (value instanceof String && !isReserved(key)) {
                    entries.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(entries);
        }
        return data;
    }

    /**
     * Returns the message's notification, or null when the bundle has no notification keys.
     */
    public Notification getNotification() {
        if (notification == null && hasNotificationKeys(bundle)) {
            notification = new Notification(bundle);
        }
        return notification;
    }

    /**
     * Returns an intent carrying the message's bundle as its extras.
     */
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.")
                || key.startsWith("gcm.")
                || key.equals("from")
                || key.equals("message_type")
                || key.equals("collapse_key");
    }

    private static boolean hasNotificationKeys(Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX) || key.startsWith(NOTIFICATION_SHORT_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static Object value(Bundle bundle, String key) {
        // Bundle.get is the one getter that reads a value of any type without logging a mismatch.
        return bundle.get(key);
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {

        private final String title;
        private final String body;

        /**
         * Only the title and body are read; the SDK's notification also has fields such as icon,
         * image URL and channel, which this stub leaves out.
         */
        Notification(Bundle bundle) {
            this.title = field(bundle, "title");
            this.body = field(bundle, "body");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        private static String field(Bundle bundle, String name) {
            Object value = value(bundle, NOTIFICATION_PREFIX + name);
            if (!(value instanceof String)) {
                value = value(bundle, NOTIFICATION_SHORT_PREFIX + name);
            }
            return value instanceof String ? (String) value : null;
        }
    }
}
