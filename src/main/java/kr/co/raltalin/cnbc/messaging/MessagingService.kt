package kr.co.raltalin.cnbc.messaging

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import app.push.NotificationHelper

import kr.co.raltalin.cnbc.R
import kr.co.raltalin.cnbc.app.MainWebActivity

/**
 * 푸시 수신 처리하는 클래스
 */
class MessagingService : FirebaseMessagingService() {

    /**
     * The token is ignored here. Nothing in this class stores it or sends it anywhere.
     */
    override fun onNewToken(token: String) {}

    /**
     * 푸시 메시지를 수신하는 메소드
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // Messages with no data map are dropped, even if they carry notification content.
        if (message.data.isEmpty()) {

            return
        }

        val notificationHelper = NotificationHelper(this)
        // The notification content is built from the bundle's notification params.
        val pushPayload = message.notification
        if (pushPayload != null) {
            // A notification is posted only when data has a non-empty "url". Without one, the
            // message is silently ignored.
            val url = message.data.getOrDefault("url", null)
            if (!url.isNullOrEmpty()) {
                // The id is always 0, so each push replaces the notification already shown rather
                // than stacking.
                val notificationId = NOTIFICATION_ID
                val intent = message.toIntent()
                val context = notificationHelper.context
                val contentIntent = Intent(context, MainWebActivity::class.java)
                // An existing MainWebActivity on top is reused and receives the extras through
                // onNewIntent instead of being recreated.
                contentIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                PushIntentExtras.addPushExtrasToIntent(intent.extras, contentIntent)

                // FLAG_IMMUTABLE is only available from API 23. FLAG_ONE_SHOT lets the intent fire
                // a single time. The request code follows the url, so a newer push with another
                // url gets its own intent instead of the older one's.
                val pendingIntent =
                    PendingIntent.getActivity(
                        context,
                        url.hashCode(),
                        contentIntent,
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                        else PendingIntent.FLAG_ONE_SHOT
                    )

                val channelID = context.getString(R.string.notification_channel_id)
                val builder = NotificationCompat.Builder(context, channelID)
                builder.setSmallIcon(R.drawable.ic_push_notification)
                // A null title or body becomes empty text instead of failing.
                builder.setContentTitle(pushPayload.title ?: "")
                builder.setContentText(pushPayload.body ?: "")
                builder.setAutoCancel(true)
                builder.setContentIntent(pendingIntent)

                // The channel is created before notify because newer Android versions drop
                // notifications whose channel does not exist.
                notificationHelper.createChannel()
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(
                    notificationId,
                    builder.build()
                )
            }
        }
    }

    companion object {
        const val NOTIFICATION_ID = 0
    }

    /**
     * 푸쉬 유입시 전달받은 Extra 값을 Intent로 부여하기 위한 클래스
     */
    object PushIntentExtras {

        /**
         * 푸시 유입시 전달받은 type, url 값이 모두 있을 때 Intent에 할당하는 메소드
         */
        @JvmStatic
        fun addPushExtrasToIntent(extras: Bundle?, intent: Intent?) {
            // With no extras the intent is left unchanged.
            if (extras == null) {

                return
            }

            // The cast throws if "type" or "url" holds a non-String value.
            val type = extras.get("type") as String?
            val url = extras.get("url") as String?
            if (!type.isNullOrEmpty() && !url.isNullOrEmpty()) {
                intent?.putExtra("type", type)
                intent?.putExtra("url", url)
            }
        }
    }
}
