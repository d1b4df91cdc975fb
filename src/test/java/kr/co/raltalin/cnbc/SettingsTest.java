/*
 * Drives the settings screen under Robolectric: reaching it from a sub screen's tab, its dark and
 * light colours, the article push toggle, and the five-tap token share on the version label. setUp
 * serves the sample intro config, marks first run done and creates the Firebase init provider, so
 * FirebaseMessaging.getInstance() works in every test. Toggle effects are read back from three
 * preference files: the app's stored push state, the topic set under
 * com.google.firebase.messaging, and the dark-mode flag under UrlRouter's prefs name. Subscribe
 * results and dialog clicks are posted to the main looper, so each tap is followed by idle()
 * before the asserts.
 */
package kr.co.raltalin.cnbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import app.introserver.IntroServer;
import app.nav.UrlRouter;
import app.push.TopicCallbackWrapper;
import kr.co.raltalin.cnbc.app.ArticlePushSubscribeAction;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SettingActivity;
import kr.co.raltalin.cnbc.app.SplashActivity;
import kr.co.raltalin.cnbc.app.SubWebActivity;
import kr.co.raltalin.cnbc.view.SettingToggleLayout;
import topic.TopicSubscribeListener;

/** Issue 8: the settings screen, its article push toggle and the hidden token share. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started fresh in every setUp and stopped in stop(); only openSubScreen's splash actually
     * fetches from it.
     */
    IntroServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // serve also points UrlRouter's introUrl at this server and clears any cached intro model,
        // so a splash launched later fetches this config.
        server = TestSupport.serve(TestSupport.sampleConfig());
        // Without these flags the splash would show the first-run guide and push prompt instead of
        // routing on to the main screen.
        TestSupport.skipFirstRun();
        // The system creates the manifest's providers at process start; Robolectric leaves that to
        // the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
    }

    @After
    public void stop() {
        // Null if setUp threw before serve returned; the guard keeps that from adding a
        // NullPointerException on top of the first error.
        if (server != null) server.stop();
    }

    // ---- jobs ----

    @Test
    public void settingsTabOfSubScreenOpensSettingsWithVersionAndBackButtonClosesIt() throws Exception {
        // Overrides the version name Robolectric reports for the app's package, so the label has a
        // known value to compare.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "7.8.9";
        SubWebActivity sub = openSubScreen();
        // Tab index 3 of the sub menu bar must start SettingActivity; the started intent is only
        // recorded, so the screen is built from it below.
        sub.subMenuBar.getTabAt(3).select();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        // Built from the very intent the tab started, so whatever extras it carries reach
        // onCreate.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        assertEquals("7.8.9", settings.binding.labelVersionValue.getText().toString());
        assertEquals(app.getString(R.string.label_setting), settings.binding.titleLayout.getText());
        // The title layout's button is the back control, and clicking it must finish the activity.
        settings.binding.titleLayout.binding.button.performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void darkModeFlagGivesSettingsDarkColours() {
        // commit rather than apply, so the flag is on disk before the activity reads it while
        // being created.
        prefs().edit().putBoolean(UrlRouter.prefKeys.darkModeKey, true).commit();
        SettingActivity dark = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The root background must be a plain ColorDrawable; any other drawable type fails this
        // cast.
        assertEquals(app.getColor(R.color.backgroundColorDark), ((ColorDrawable) dark.binding.root.getBackground()).getColor());
        assertEquals(app.getColor(android.R.color.white), dark.binding.labelVersionValue.getCurrentTextColor());
        assertEquals(app.getColor(R.color.fontColorDarkDefault), dark.binding.titleLayout.binding.text.getCurrentTextColor());
        assertEquals(app.getColor(R.color.fontColorDarkDefault), dark.binding.articlePushToggle.binding.title.getCurrentTextColor());

        // A new activity is built after changing the flag, so the light palette comes from the
        // stored false value.
        prefs().edit().putBoolean(UrlRouter.prefKeys.darkModeKey, false).commit();
        SettingActivity light = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(app.getColor(R.color.backgroundColorLight), ((ColorDrawable) light.binding.root.getBackground()).getColor());
        assertEquals(app.getColor(R.color.fontColorDefault), light.binding.labelVersionValue.getCurrentTextColor());
    }

    @Test
    public void switchingPushOnStoresStateAndSubscribesArticleTopic() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With nothing stored the toggle starts off.
        assertFalse(toggle(settings).binding.toggleButton.isChecked());

        toggle(settings).binding.toggleButton.performClick();
        // The subscribe result and toggle update arrive through the main looper, so it is drained
        // before checking.
        idle();

        assertTrue(toggle(settings).binding.toggleButton.isChecked());
        assertTrue(storedPushState());
        // Exactly one topic, article_prod, must be in the stored set after switching on.
        assertEquals(Collections.singleton("article_prod"), topics());
        // With notifications left enabled, switching on must not raise any prompt.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchingPushOffStoresStateAndUnsubscribesArticleTopic() {
        // Starts from the on state, stored flag true and the topic already subscribed, so the off
        // path has something to remove.
        storePushState(true);
        FirebaseMessaging.getInstance().subscribeToTopic("article_prod");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(toggle(settings).binding.toggleButton.isChecked());

        toggle(settings).binding.toggleButton.performClick();
        idle();

        assertFalse(toggle(settings).binding.toggleButton.isChecked());
        assertFalse(storedPushState());
        // Unsubscribing must leave the topic set empty, not just without article_prod.
        assertTrue(topics().isEmpty());
    }

    @Test
    public void switchingPushOnWithNotificationsOffAsksAndRereadsStateOnReturn() {
        // Notifications off makes switching on ask for them first instead of subscribing.
        shadowOf(notificationManager()).setNotificationsEnabled(false);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();

        toggle(settings).binding.toggleButton.performClick();
        idle();

        // Until notifications are allowed the toggle falls back off and nothing is stored.
        assertFalse(toggle(settings).binding.toggleButton.isChecked());
        assertFalse(storedPushState());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button must open the system notification settings for this app's package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertEquals(app.getPackageName(), opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // The user allows notifications in the system screen and comes back.
        controller.pause().stop();
        // The change is made while the activity is stopped, so it is the restart().resume() below
        // that has to notice it and finish the pending switch.
        shadowOf(notificationManager()).setNotificationsEnabled(true);
        controller.restart().resume();
        idle();

        // Coming back with notifications on completes the earlier request: toggle on, state stored
        // and article_prod subscribed.
        assertTrue(toggle(settings).binding.toggleButton.isChecked());
        assertTrue(storedPushState());
        assertEquals(Collections.singleton("article_prod"), topics());
    }

    @Test
    public void fiveTapsOnVersionShareThePushToken() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Four taps stay below the threshold, so no activity may start yet.
        for (int i = 0; i < 4; i++) {
            settings.binding.labelVersionValue.performClick();
        }
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The fifth tap starts a chooser wrapping an ACTION_SEND whose text is the current
        // Firebase token.
        settings.binding.labelVersionValue.performClick();
        idle();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The same token is read again from FirebaseMessaging to compare with the shared text.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- rules ----

    @Test
    public void toggleStartsOnOnlyWithStoredStateAndEnabledChannel() {
        // No stored state gives off, even with the channel enabled.
        assertFalse(initialToggle());

        storePushState(true);
        // Stored state on with the channel at its created importance gives on.
        assertTrue(initialToggle());

        // Re-registering the app's channel with IMPORTANCE_NONE turns it off for the system; the
        // stored state stays true, yet the toggle must now start off.
        NotificationChannel channel = notificationManager().getNotificationChannel(app.getString(R.string.notification_channel_id));
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        notificationManager().createNotificationChannel(channel);
        assertFalse(initialToggle());
    }

    @Test
    public void failedSubscriptionTurnsToggleBackOff() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Switch on first, so the failure below has an on state to undo.
        toggle(settings).binding.toggleButton.performClick();
        idle();
        assertTrue(toggle(settings).binding.toggleButton.isChecked());

        // Builds the listener chain by hand and feeds it a task that failed with an exception,
        // which takes the failure path without any real subscribe call.
        new TopicSubscribeListener(new TopicCallbackWrapper(new ArticlePushSubscribeAction(settings)), settings.notificationHelper)
                .onComplete(Tasks.forException(new Exception("no token")));

        // A failed subscription must undo the switch: toggle off and the stored state cleared.
        assertFalse(toggle(settings).binding.toggleButton.isChecked());
        assertFalse(storedPushState());
    }

    @Test
    public void programmaticToggleChangeOnlyStoresTheState() {
        // Notifications off would make a user tap ask for them; a change made from code must not.
        shadowOf(notificationManager()).setNotificationsEnabled(false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // setToggleState(true, false) changes the toggle from code; the asserts fix that it only
        // stores the state, with no prompt and no topic change.
        toggle(settings).setToggleState(true, false);
        idle();

        assertTrue(toggle(settings).binding.toggleButton.isChecked());
        assertTrue(storedPushState());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(topics().isEmpty());
    }

    // ---- helpers ----

    private SubWebActivity openSubScreen() throws Exception {
        // Follows the real startup path: splash, then main, then an article link; the splash
        // starts main only after the intro fetch answers, hence waitFor.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        MainWebActivity main = Robolectric.buildActivity(MainWebActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        WebView webView = main.getWebView();
        String link = "https://portal.example/news/1";
        // The WebViewClient must claim the article link by returning true and open it in a sub
        // screen for result instead of loading it in place.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(link)));
        Intent subIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SubWebActivity.class.getName(), subIntent.getComponent().getClassName());
        SubWebActivity sub = Robolectric.buildActivity(SubWebActivity.class, subIntent).setup().get();
        // The sub screen must load exactly the URL of the tapped link.
        assertEquals(link, shadowOf(sub.getWebView()).getLastLoadedUrl());
        return sub;
    }

    /**
     * Minimal main-frame GET request with a user gesture and no headers, enough to hand
     * shouldOverrideUrlLoading a URL to route.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Builds a new settings screen on each call, so the toggle reflects the state and channel set
     * just before.
     */
    private boolean initialToggle() {
        return toggle(Robolectric.buildActivity(SettingActivity.class).setup().get()).binding.toggleButton.isChecked();
    }

    private static SettingToggleLayout toggle(SettingActivity activity) {
        return activity.binding.articlePushToggle;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name is UrlRouter's, so flags written here are the ones
        // the app reads.
        return app.getSharedPreferences(UrlRouter.prefKeys.prefsName, 0);
    }

    private void storePushState(boolean on) {
        // The file and key the toggle writes; commit makes the value visible before the next
        // activity is built.
        app.getSharedPreferences("shared-pref-push-state", 0).edit().putBoolean("push-article-state", on).commit();
    }

    private boolean storedPushState() {
        // A missing key reads as false, the same as never switched on.
        return app.getSharedPreferences("shared-pref-push-state", 0).getBoolean("push-article-state", false);
    }

    private Set<String> topics() {
        // Gives an empty set when no topic has been stored yet.
        return app.getSharedPreferences("com.google.firebase.messaging", 0).getStringSet("topics", Collections.emptySet());
    }

    private static void idle() {
        // Runs every message already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
