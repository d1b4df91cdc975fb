/*
 * Helpers the activity tests share for running the launch path under Robolectric: reading the
 * sample intro config, serving it and pointing the app at it, writing the first-run flags, and
 * polling the main looper for a condition. serve must run before a splash is launched, since it
 * sets UrlRouter's introUrl and clears the cached intro model. waitFor and click both drive the
 * main looper by hand, because nothing runs it otherwise.
 */
package kr.co.raltalin.cnbc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.introserver.IntroServer;
import app.nav.UrlRouter;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SplashActivity;

/** Shared steps of the tests: the intro stand-in, stored flags and waiting on the main looper. */
public final class TestSupport {

    static {
        // Retrofit answers on the main thread only on the Android VM, which it knows by this name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public static String sampleConfig() throws Exception {
        // The path is relative to the test run's working directory, and the bytes are read as
        // UTF-8.
        return new String(Files.readAllBytes(Paths.get("stubs/app/introserver/intro-sample.json")), "UTF-8");
    }

    /**
     * Starts what the phone has running before the app's first screen: the Firebase init provider
     * the manifest declares, and the intro stand-in serving the config at the intro path, where
     * the app's introUrl setting points.
     */
    public static IntroServer serve(String json) throws Exception {
        // Robolectric does not create manifest providers by itself, so Firebase is set up here
        // before any screen asks for it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        IntroServer server = IntroServer.start("/app/intro.json", json);
        UrlRouter.prefKeys.introUrl = server.url();
        // Cleared so the next splash fetches this config instead of reusing one cached by an
        // earlier launch.
        UrlRouter.introModel = null;
        return server;
    }

    /** Marks the first-run guide and the push prompt as done, so startup routes straight on. */
    public static void skipFirstRun() {
        Context context = ApplicationProvider.getApplicationContext();
        context.getSharedPreferences(UrlRouter.prefKeys.prefsName, 0).edit()
                .putBoolean(UrlRouter.prefKeys.keyFirstRun, false)
                .putBoolean(UrlRouter.prefKeys.keyPushPromptPending, false)
                .commit();
    }

    /** Taps the launcher icon with the first run done, and returns the main screen it opens. */
    public static ActivityController<MainWebActivity> startMain() throws InterruptedException {
        skipFirstRun();
        Context context = ApplicationProvider.getApplicationContext();
        // The package manager's launch intent, the same one a launcher tap sends.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainWebActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Runs the main looper (and its clock) until the condition holds or 10 s of real time pass. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 10 s limit is wall-clock time, so the looper clock jumps below do not shorten it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Each pass moves the looper clock 100 ms, running delayed posts, then sleeps 10 ms so
            // other threads can deliver.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Clicks a dialog button and runs the click message it posts. */
    public static void click(android.app.Dialog dialog, int which) {
        // The update dialog is a platform AlertDialog and the others are AndroidX ones, so the
        // button comes from whichever type this is; any other Dialog fails the cast.
        android.widget.Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // A dialog button posts its handler, so idle runs it before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
