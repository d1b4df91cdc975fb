/*
 * Runs the launch screen end to end against a local intro server: the intro config fetch, its
 * error dialogs and retry, the update prompt chosen by version, the first-run guide and push
 * prompt, deep-link and push launches, and back-press handling. Each test starts its own server
 * through TestSupport.serve, usually calls skipFirstRun, launches SplashActivity and then polls
 * with waitFor, because the fetch answers on another thread and reaches the activity through the
 * main looper. Results are read from the next started intent, the latest dialog and the splash's
 * lastStatus. stop() shuts the server down after each test; tests that stop it themselves set the
 * field to null.
 */
package kr.co.raltalin.cnbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import app.core.AppHelpers;
import app.introserver.IntroServer;
import app.nav.UrlRouter;
import app.ui.PermissionDialogFragment;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SplashActivity;
import kr.co.raltalin.cnbc.app.SubWebActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Set by each test that serves a config; left null when a test has already stopped its server.
     */
    IntroServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private SplashActivity launch(Intent intent) {
        // setup() runs create, start, postCreate and resume, then makes the window visible.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Waits because the splash starts the next screen only after the intro answer;
     * getNextStartedActivity also takes the intent off the queue, so a later call sees the next
     * one.
     */
    private Intent nextStarted(SplashActivity splash) throws InterruptedException {
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Waits for an AndroidX AlertDialog that is on screen; the error, push and exit dialogs are of
     * that type, the update dialog is not.
     */
    private static AlertDialog alert() throws InterruptedException {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static android.app.AlertDialog updateDialog() throws InterruptedException {
        // The update dialog is a platform AlertDialog, so this waits for any showing dialog and
        // casts to that type.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Reads the standard message view that both dialog types use.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets answers from other threads arrive and runs the main looper on past any delay. */
    private static void settle() throws InterruptedException {
        // Five rounds of a real 100 ms sleep and a 1 s clock jump: about half a second for other
        // threads and five seconds of posted delays in all.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private String config(String version) throws Exception {
        // Replaces only the exact text "version": "1.0.0", spacing included, so the sample must
        // hold it in that form.
        return TestSupport.sampleConfig().replace("\"version\": \"1.0.0\"", "\"version\": \"" + version + "\"");
    }

    @Test
    public void plainStartOpensMainScreen() throws Exception {
        server = TestSupport.serve(TestSupport.sampleConfig());
        TestSupport.skipFirstRun();
        File files = ApplicationProvider.getApplicationContext().getFilesDir();
        // A name with a trailing underscore must be deleted during startup, while the complete
        // name must survive.
        File halfWritten = new File(files, "event0000000001_");
        File finished = new File(files, "event0000000002");
        // createNewFile gives false if the file already exists, so this also checks that both
        // names start absent.
        assertTrue(halfWritten.createNewFile() && finished.createNewFile());
        SplashActivity splash = launch(new Intent());
        Intent next = nextStarted(splash);
        TestSupport.waitFor(() -> !halfWritten.exists());
        assertTrue(finished.exists());
        assertEquals(MainWebActivity.class.getName(), next.getComponent().getClassName());
        // A plain launch must record status 103 in lastStatus.
        assertEquals(103, splash.lastStatus);
        assertTrue(splash.isFinishing());
        // The fetched config stays cached in UrlRouter.introModel for the screens that follow.
        assertNotNull(UrlRouter.introModel);
        MainWebActivity main = Robolectric.buildActivity(MainWebActivity.class, next).setup().get();
        assertEquals("https://portal.example/", shadowOf(main.getWebView()).getLastLoadedUrl());
        // The main screen opens at the portal root with menu tab 1 selected.
        assertEquals(1, main.mainMenuBar.getSelectedTabPosition());
    }

    @Test
    public void firstAppStartSetsUpTheChannelOnce() {
        Context context = ApplicationProvider.getApplicationContext();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        String channel = context.getString(R.string.notification_channel_id);
        // The application's onCreate has already run once at test start and created the channel.
        assertNotNull(manager.getNotificationChannel(channel));
        assertTrue(UrlRouter.isIntroDone(context));
        manager.deleteNotificationChannel(channel);
        ((SBSCNBCApplication) context).onCreate();
        assertNull(manager.getNotificationChannel(channel));
    }

    @Test
    public void splashShowsTodayAndSkipsTheLayoutWhileTheIntroIsHeld() throws Exception {
        server = TestSupport.serve(TestSupport.sampleConfig());
        TestSupport.skipFirstRun();
        SplashActivity splash = launch(new Intent());
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK starts at 1, so subtracting 1 indexes week_day from 0; MONTH is zero-based,
        // hence the plus 1 below.
        String weekday = splash.getResources().getStringArray(R.array.week_day)[now.get(Calendar.DAY_OF_WEEK) - 1];
        assertEquals(splash.getString(R.string.splash_date_format, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), weekday), splash.binding.date.getText().toString());
        nextStarted(splash);

        // A second launch finds introModel still cached, since serve was not called again, and
        // must skip inflating its layout, leaving binding null, yet still route to main.
        SplashActivity again = launch(new Intent());
        assertNull(again.binding);
        assertEquals(MainWebActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void introFailureShowsTheCodeAndRetries() throws Exception {
        server = TestSupport.serve(TestSupport.sampleConfig());
        TestSupport.skipFirstRun();
        // A 500 answer must give a dialog whose message contains 1001.
        server.setResponse(500, "error");
        SplashActivity splash = launch(new Intent());
        AlertDialog dialog = alert();
        assertTrue(message(dialog).contains("1001"));
        // A good answer is restored before the retry, so the positive button's second fetch
        // succeeds.
        server.setResponse(200, TestSupport.sampleConfig());
        TestSupport.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainWebActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void introErrorPaths() throws Exception {
        server = TestSupport.serve(TestSupport.sampleConfig());
        TestSupport.skipFirstRun();
        // An empty 200 body must give code 1002, and the negative button must end the splash.
        server.setResponse(200, "");
        SplashActivity empty = launch(new Intent());
        AlertDialog dialog = alert();
        assertTrue(message(dialog).contains("1002"));
        TestSupport.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(empty.isFinishing());

        // With the server gone the fetch cannot connect and must show 1001 again; introModel is
        // cleared by hand because serve is not called.
        server.stop();
        UrlRouter.introModel = null;
        SplashActivity down = launch(new Intent());
        // The earlier dialog stays the latest until the new one appears, so the wait compares by
        // identity.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("1001"));
        // Cancelling, as back would, must also finish the splash; the looper runs so the cancel
        // message is handled.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(down.isFinishing());
        // Already stopped above; nulling the field keeps stop() from stopping it a second time.
        server = null;

        // A relative intro URL with no scheme or host must end in a dialog showing -1; introModel
        // is still null, so this launch fetches again.
        UrlRouter.prefKeys.introUrl = "intro.json";
        Dialog previous = ShadowDialog.getLatestDialog();
        launch(new Intent());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("-1"));
    }

    @Test
    public void majorUpdateOpensTheStoreAndEndsTheSplash() throws Exception {
        // 2.0.0 against the installed 1.0.0 must give a forced prompt whose positive button opens
        // the store page and ends the splash.
        server = TestSupport.serve(config("2.0.0"));
        TestSupport.skipFirstRun();
        SplashActivity splash = launch(new Intent());
        android.app.AlertDialog dialog = updateDialog();
        // The negative button is hidden, so a major update cannot be declined.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        TestSupport.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=kr.co.raltalin.cnbc"), store.getData());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void declinedPatchUpdateContinuesWithoutAskingAgain() throws Exception {
        // 1.0.1 must give a prompt that can be declined, after which startup goes on to main.
        server = TestSupport.serve(config("1.0.1"));
        TestSupport.skipFirstRun();
        SplashActivity splash = launch(new Intent());
        android.app.AlertDialog dialog = updateDialog();
        TestSupport.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainWebActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The update dialog is still the latest, so declining raised no second prompt.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void versionComparison() throws Exception {
        // Server versions against the installed 1.0.0: ahead in any compared part asks, else not.
        String[][] cases = {{"1.1", "ask"}, {"2", "ask"}, {"1.0.0", "go"}, {"0.9.9", "go"}, {"1.0", "go"}, {"...", "go"}, {"9.0.0.0", "go"}};
        // Each case gets its own server and launch; serve clears introModel so every launch
        // fetches the case's version.
        for (String[] c : cases) {
            server = TestSupport.serve(config(c[0]));
            TestSupport.skipFirstRun();
            SplashActivity splash = launch(new Intent());
            // Either outcome ends the wait: a started screen means no prompt, a showing dialog
            // means a prompt.
            TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                    || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            // The version string is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], shadowOf(splash).peekNextStartedActivity() != null ? "go" : "ask");
            if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
            // reset clears the recorded latest dialog, so the next case cannot read this case's
            // dialog.
            ShadowDialog.reset();
            server.stop();
        }
        server = null;
    }

    @Test
    public void parseIntOrZeroTakesPlainDigitsOnly() {
        // Only plain non-negative digits that fit an int parse; a sign, leading space, empty
        // string, null or 2147483648 (Integer.MAX_VALUE + 1) all give 0.
        assertEquals(12, AppHelpers.parseIntOrZero("12"));
        assertEquals(0, AppHelpers.parseIntOrZero("-5"));
        assertEquals(0, AppHelpers.parseIntOrZero(" 7"));
        assertEquals(0, AppHelpers.parseIntOrZero(""));
        assertEquals(0, AppHelpers.parseIntOrZero(null));
        assertEquals(0, AppHelpers.parseIntOrZero("2147483648"));
    }

    @Test
    public void firstRunShowsTheGuideThenThePushOptIn() throws Exception {
        // skipFirstRun is not called, so the splash treats this launch as a first run and shows
        // the guide first.
        server = TestSupport.serve(TestSupport.sampleConfig());
        SplashActivity splash = launch(new Intent());
        // The guide is added as a fragment rather than a bare dialog, so the wait watches the
        // fragment manager.
        TestSupport.waitFor(() -> !splash.getSupportFragmentManager().getFragments().isEmpty());
        DialogFragment guide = (DialogFragment) splash.getSupportFragmentManager().getFragments().get(0);
        assertTrue(guide instanceof PermissionDialogFragment);
        // Its button closes the guide and leads on to the push prompt.
        guide.getDialog().findViewById(R.id.permission_dialog_button).performClick();
        AlertDialog push = alert();
        // Accepting must store the push state and subscribe article_prod; the topic is written on
        // another thread, hence the waitFor below.
        TestSupport.click(push, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainWebActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        Context context = ApplicationProvider.getApplicationContext();
        assertTrue(context.getSharedPreferences("shared-pref-push-state", 0).getBoolean("push-article-state", false));
        TestSupport.waitFor(() -> context.getSharedPreferences("com.google.firebase.messaging", 0)
                .getStringSet("topics", java.util.Collections.emptySet()).contains("article_prod"));
    }

    @Test
    public void declinedPushOptInGoesOn() throws Exception {
        server = TestSupport.serve(TestSupport.sampleConfig());
        Context context = ApplicationProvider.getApplicationContext();
        // The guide is marked shown but first run is not skipped, so the push prompt comes without
        // the guide.
        context.getSharedPreferences(UrlRouter.prefKeys.prefsName, 0).edit().putBoolean(UrlRouter.prefKeys.keyGuideShown, true).commit();
        SplashActivity splash = launch(new Intent());
        // Cancelling the prompt must count as declining it.
        alert().cancel();
        assertEquals(MainWebActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // Declining must log a line under the app's tag ending in value: 101 and leave the push
        // state unset.
        assertTrue(ShadowLog.getLogsForTag("SBSCNBC").stream().anyMatch(log -> log.msg.endsWith("value: 101")));
        assertFalse(context.getSharedPreferences("shared-pref-push-state", 0).getBoolean("push-article-state", false));
    }

    @Test
    public void deepLinkAndPushLaunchesHandTheirDataToTheMainScreen() throws Exception {
        server = TestSupport.serve(TestSupport.sampleConfig());
        TestSupport.skipFirstRun();
        // A view intent with the app's own scheme must reach main with its URI unchanged and
        // record status 102.
        SplashActivity linked = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("sbscnbc://main")));
        Intent main = nextStarted(linked);
        assertEquals(102, linked.lastStatus);
        assertEquals(Uri.parse("sbscnbc://main"), main.getData());

        // Extras shaped like a tapped push message must record status 105 and carry the url extra
        // through to main.
        Intent push = new Intent().putExtra("google.message_id", "1").putExtra("type", "news")
                .putExtra("url", "https://portal.example/news/1.html");
        SplashActivity pushed = launch(push);
        Intent next = nextStarted(pushed);
        assertEquals(105, pushed.lastStatus);
        assertEquals("https://portal.example/news/1.html", next.getStringExtra("url"));
        // Main must open that url in a sub screen straight away, as the url query parameter of the
        // sub screen's data URI.
        MainWebActivity screen = Robolectric.buildActivity(MainWebActivity.class, next).setup().get();
        Intent sub = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubWebActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("https://portal.example/news/1.html", sub.getData().getQueryParameter("url"));
    }

    @Test
    public void backOnTheSplashAsksToExit() throws Exception {
        server = TestSupport.serve(TestSupport.sampleConfig());
        TestSupport.skipFirstRun();
        // Back while the logo animates (the shown window runs it to its end): nothing opens behind
        // the dialog, 취소 goes on to main.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume();
        SplashActivity splash = controller.get();
        splash.onBackPressed();
        AlertDialog exit = alert();
        controller.visible();
        // Time runs on, yet the open exit dialog must hold back the main screen.
        settle();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Choosing to stay resumes the route to main.
        TestSupport.click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainWebActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // No other dialog appeared after the exit dialog.
        assertSame(exit, ShadowDialog.getLatestDialog());

        // Back while the intro request is under way: its cancelling shows no error, dismissing goes on.
        UrlRouter.introModel = null;
        SplashActivity fetching = launch(new Intent());
        // pendingCall is set once the intro request is under way, so back is pressed mid-request.
        TestSupport.waitFor(() -> fetching.splashController.pendingCall != null);
        fetching.onBackPressed();
        AlertDialog exit2 = alert();
        settle();
        assertNull(shadowOf(fetching).peekNextStartedActivity());
        // Cancelling the exit dialog counts as staying, just like its negative button.
        exit2.cancel();
        assertEquals(MainWebActivity.class.getName(), nextStarted(fetching).getComponent().getClassName());
        assertSame(exit2, ShadowDialog.getLatestDialog());
        // A further settle must not start main a second time.
        settle();
        assertNull(shadowOf(fetching).peekNextStartedActivity());

        // 종료 ends the app with nothing started.
        UrlRouter.introModel = null;
        SplashActivity other = launch(new Intent());
        other.onBackPressed();
        // Taken straight after onBackPressed without waiting for it to show.
        AlertDialog exit3 = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.click(exit3, DialogInterface.BUTTON_POSITIVE);
        settle();
        // The positive button finishes the splash and starts nothing.
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).peekNextStartedActivity());
    }
}
