package kr.co.raltalin.cnbc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.introserver.IntroServer;
import app.nav.UrlRouter;

/** Shared steps of the tests: the intro stand-in, stored flags and waiting on the main looper. */
public final class TestSupport {

    public static String sampleConfig() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/app/introserver/intro-sample.json")), "UTF-8");
    }

    /** Serves the config at the intro path and points the app's introUrl setting at it. */
    public static IntroServer serve(String json) throws Exception {
        IntroServer server = IntroServer.start("/app/intro.json", json);
        UrlRouter.prefKeys.introUrl = server.url();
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

    /** Runs the main looper (and its clock) until the condition holds or 10 s of real time pass. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
