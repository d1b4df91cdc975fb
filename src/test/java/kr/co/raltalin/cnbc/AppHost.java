/*
 * Drives the app under Robolectric from its launcher intent through every activity it starts,
 * until MainWebActivity is up, with a local intro server answering config requests. Each pass
 * prints the current screen. It then waits until that activity has queued a next launch, answering
 * any dialog on each poll, and builds the queued activity. The server is stopped in finally, so a
 * launch that throws does not leave it running.
 */
package kr.co.raltalin.cnbc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.introserver.IntroServer;
import kr.co.raltalin.cnbc.app.MainWebActivity;

/**
 * Plays the phone's part (README's start command, not a test): serves the intro config
 * (-Dintro.config, default the sample beside the intro stand-in), taps the launcher icon, starts
 * each activity the app asks for until the main screen is up, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory. The file is read whole and decoded as
        // UTF-8 before it is served.
        String config = System.getProperty("intro.config", "stubs/app/introserver/intro-sample.json");
        IntroServer server = TestSupport.serve(new String(Files.readAllBytes(Paths.get(config)), "UTF-8"));
        try {
            Context context = ApplicationProvider.getApplicationContext();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = launch(intent);
            while (!(activity instanceof MainWebActivity)) {
                Activity current = activity;
                System.out.println("on screen: " + current.getClass().getSimpleName());
                // answerDialog always returns false, so only a queued launch ends the wait.
                // Answering dialogs is a side effect of each poll, and it lets a screen blocked on
                // a dialog move on.
                TestSupport.waitFor(() -> answerDialog() || shadowOf(current).peekNextStartedActivity() != null);
                // getNextStartedActivity pops the intent that was only peeked above, so the next
                // pass sees only later launches.
                activity = launch(shadowOf(current).getNextStartedActivity());
            }
            MainWebActivity main = (MainWebActivity) activity;
            System.out.println("main screen loaded: " + shadowOf(main.getWebView()).getLastLoadedUrl());
            System.out.println("selected tab: " + main.mainMenuBar.getTabAt(main.mainMenuBar.getSelectedTabPosition()).getText());
        } finally {
            server.stop();
        }
    }

    /** Answers a dialog on screen as a first-time user: closes the guide, says No to push. */
    private static boolean answerDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        if (dialog instanceof AlertDialog) {
            // An AlertDialog has its message printed and its negative button clicked.
            System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText() + " -> No");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            // Any other dialog has no standard button lookup here, so it is dismissed.
            System.out.println("dialog: first-run guide -> close");
            dialog.dismiss();
        }
        return false;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The started intent must name an explicit component. The class is loaded by name, and
        // asSubclass throws if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the screen is fully shown
        // before it is inspected.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
