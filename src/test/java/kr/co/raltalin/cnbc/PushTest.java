/*
 * Feeds FCM bundles to MessagingService as RemoteMessages and checks the notification posted under
 * NOTIFICATION_ID: its channel, title and text. Its content intent must start MainWebActivity with
 * the push's url and type as extras. A main screen built from that intent opens the url in a
 * SubWebActivity. A section url delivered to an already open main screen switches tab instead.
 * Pushes missing data or a url post nothing, and extras are copied only when both type and url are
 * present. Every test runs against a served sample config with the first run already marked done.
 */
package kr.co.raltalin.cnbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.introserver.IntroServer;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SubWebActivity;
import kr.co.raltalin.cnbc.messaging.MessagingService;

/** Issue 8: pushes become notifications whose tap opens their page. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String NEWS = "https://portal.example/news/7";
    IntroServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        server = TestSupport.serve(TestSupport.sampleConfig());
        // Marks the first run as done before any screen starts.
        TestSupport.skipFirstRun();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void pushShowsNotificationWhoseTapOpensItsPage() throws Exception {
        TestSupport.startMain();
        receive(push("article", NEWS, "속보", "본문 내용"));

        Notification notification = shadowOf(notificationManager()).getNotification(MessagingService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        assertEquals("속보", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("본문 내용", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content PendingIntent starts its activity, which lands in the app's launch
        // queue.
        Intent tapped = tap(notification);
        assertEquals(MainWebActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(NEWS, tapped.getStringExtra("url"));
        assertEquals("article", tapped.getStringExtra("type"));
        // A new main screen built from the tapped intent starts a SubWebActivity for result,
        // carrying the push url as its url parameter.
        MainWebActivity opened = Robolectric.buildActivity(MainWebActivity.class, tapped).setup().get();
        Intent sub = shadowOf(opened).getNextStartedActivityForResult().intent;
        assertEquals(SubWebActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(NEWS, sub.getData().getQueryParameter("url"));
    }

    @Test
    public void tabPushTappedWhileMainIsOpenSwitchesTab() throws Exception {
        ActivityController<MainWebActivity> main = TestSupport.startMain();
        String section = "https://portal.example/sectionList.html";
        receive(push("article", section, "섹션", "본문"));

        // newIntent hands the tap to the existing main screen rather than building another one.
        main.newIntent(tap(shadowOf(notificationManager()).getNotification(MessagingService.NOTIFICATION_ID)));

        // The section url selects tab 0 and loads in the main web view, so no sub screen is
        // started.
        assertEquals(0, main.get().mainMenuBar.getSelectedTabPosition());
        assertEquals(section, shadowOf(main.get().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void eachNotificationOpensItsOwnPage() throws Exception {
        TestSupport.startMain();
        String other = "https://portal.example/news/8";
        receive(push("article", NEWS, "첫째", "본문"));
        // Both notifications are posted under the same id. Each PendingIntent must still keep its
        // own extras.
        Notification first = shadowOf(notificationManager()).getNotification(MessagingService.NOTIFICATION_ID);
        receive(push("article", other, "둘째", "본문"));
        Notification second = shadowOf(notificationManager()).getNotification(MessagingService.NOTIFICATION_ID);

        // Tapping the newer one first, then the older, would show a shared PendingIntent whose
        // extras were overwritten.
        assertEquals(other, tap(second).getStringExtra("url"));
        assertEquals(NEWS, tap(first).getStringExtra("url"));
    }

    @Test
    public void pushWithoutDataOrUrlPostsNothing() {
        // Notification keys only, with no data entries at all.
        Bundle noData = new Bundle();
        noData.putString("gcm.notification.title", "제목");
        noData.putString("gcm.notification.body", "본문");
        receive(noData);
        // A type but no url.
        receive(push("article", null, "제목", "본문"));

        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void pushExtrasNeedBothTypeAndUrl() {
        Intent both = new Intent();
        MessagingService.PushIntentExtras.addPushExtrasToIntent(push("article", NEWS, null, null), both);
        assertEquals("article", both.getStringExtra("type"));
        assertEquals(NEWS, both.getStringExtra("url"));

        Intent urlOnly = new Intent();
        MessagingService.PushIntentExtras.addPushExtrasToIntent(push(null, NEWS, null, null), urlOnly);
        // getExtras stays null, so nothing was copied, not even the url.
        assertNull(urlOnly.getExtras());

        Intent typeOnly = new Intent();
        MessagingService.PushIntentExtras.addPushExtrasToIntent(push("article", null, null, null), typeOnly);
        assertNull(typeOnly.getExtras());
    }

    // ---- helpers ----

    /** An FCM bundle: data entries as plain keys, the notification under gcm.notification.*. */
    private static Bundle push(String type, String url, String title, String body) {
        Bundle bundle = new Bundle();
        // The from and message id entries make the bundle a topic message that RemoteMessage can
        // read.
        bundle.putString("from", "/topics/article_prod");
        bundle.putString("google.message_id", "0:1");
        if (type != null) bundle.putString("type", type);
        if (url != null) bundle.putString("url", url);
        if (title != null) bundle.putString("gcm.notification.title", title);
        if (body != null) bundle.putString("gcm.notification.body", body);
        return bundle;
    }

    private static void receive(Bundle bundle) {
        // A new service instance is set up for each message, so no service state carries over
        // between receives.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    /** Fires the notification's content intent and returns the activity intent it started. */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        // A tap that starts nothing fails here rather than as a null dereference in the caller.
        assertFalse(started == null);
        return started;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
