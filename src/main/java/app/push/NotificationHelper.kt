/*
 * Wraps Android notification setup and push registration for one Context. createChannel registers
 * a high-importance channel on API 26 and up, using an id and name from string resources.
 * deleteChannel removes a channel id held by UrlRouter. isChannelEnabled combines the app-wide
 * notification switch with the channel's importance. subscribeTopic requests the FCM token and
 * hands its completion to TopicSubscribeListener along with this helper, and savePushState stores
 * one boolean in private preferences.
 */
package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import callback.PushTopic
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessaging
import app.nav.UrlRouter
import kr.co.raltalin.cnbc.R
import topic.TopicSubscribeListener

/**
 * Manages notification channels, FCM subscription and the push state
 */
class NotificationHelper(val context: Context) {
    
    /**
     * Creates notification channel
     */
    fun createChannel() {
        // Channels exist only from Android O, so older devices get no channel at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            
            val channel = NotificationChannel(
                context.getString(R.string.notification_channel_id),
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
            
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.setShowBadge(false)
            
            // Calling this again with the same id does not add a second channel.
            manager.createNotificationChannel(channel)
        }
    }
    
    /**
     * Deletes notification channel
     */
    fun deleteChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Any failure here is swallowed, so calling this when the channel is already gone
                // does nothing.
                manager.deleteNotificationChannel(UrlRouter.prefKeys.REMOVED_CHANNEL_ID)
            } catch (e: Exception) {
                // Ignored
            }
        }
    }

    /**
     * Checks if notification channel is enabled
     */
    fun isChannelEnabled(channelName: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = manager.getNotificationChannel(channelName)
            // A channel that was never created or was deleted counts as disabled, even when app
            // notifications are on.
            return if (channel == null) {
                false
            } else {
                // Both checks must pass: app notifications on but channel importance NONE gives
                // false.
                NotificationManagerCompat.from(context).areNotificationsEnabled() && (channel.importance != NotificationManager.IMPORTANCE_NONE)
            }
        } else {
            // Without channels, only the app-wide switch decides and channelName is not used.
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }
    
    /**
     * Subscribes to push service
     */
    fun subscribeTopic(topic: PushTopic) {
        val listener = TopicCallbackWrapper(topic)
        // Takes the FirebaseMessaging instance while holding the lock on its class object.
        val instance = synchronized(FirebaseMessaging::class.java) {
            FirebaseMessaging.getInstance()
        }
        instance.token.addOnCompleteListener(TopicSubscribeListener(listener, this))
    }

    /**
     * Saves the push state
     */
    fun savePushState(articleState: Boolean) {
        // Any reader of this state must use the same file name and key.
        val editor = context.getSharedPreferences("shared-pref-push-state", Context.MODE_PRIVATE).edit()
        editor.putBoolean("push-article-state", articleState)
        // commit writes to disk before returning, unlike apply.
        editor.commit()
    }
}
