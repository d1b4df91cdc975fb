/*
 * Tests the storage permission gate, reached through a web helper's download handler callback. The
 * gate returns false to let an action proceed and true to hold it back. A granted permission
 * passes without any prompt. A denied one with rationale shows a dialog whose OK asks the system,
 * under one request code for the main web view and a different one for an overlay. With no live
 * screen the gate blocks without asking. startMain serves the sample config and drains earlier
 * for-result launches, so later reads see only the gate's requests.
 */
package kr.co.raltalin.cnbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.ChooserCallback;
import app.introserver.IntroServer;
import app.nav.AppWebClient;
import app.nav.PermissionGate;
import app.nav.UrlRouter;
import app.ui.WebFragment;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.library.web.IAWebView;

/** The storage permission gate in front of downloads and the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Compared verbatim with the rationale dialog's message.
     */
    static final String RATIONALE = "권한이 없습니다. 설정을 승인하시겠습니까?";

    IntroServer server;
    final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void grantedStoragePassesWithoutAsking() throws Exception {
        MainWebActivity main = startMain();
        shadowOf(app).grantPermissions(STORAGE);

        // false means the download may go ahead. No request is made and no dialog is shown.
        assertFalse(gateOf(main.getWebHelper()).requestStoragePermission());
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rationaleDialogOkAsksThroughActivityOrTopOverlay() throws Exception {
        MainWebActivity main = startMain();
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        assertTrue(gateOf(main.getWebHelper()).requestStoragePermission());
        // A denied permission with rationale returns true at once and requests nothing until the
        // dialog is answered.
        assertNull(shadowOf(main).getLastRequestedPermission());
        clickOkOnRationale();
        // The system request appears as a for-result launch of ACTION_REQUEST_PERMISSIONS carrying
        // the gate's request code.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        assertEquals(UrlRouter.prefKeys.PERMISSION_REQUEST_CODE, asked.requestCode);
        // Denying answers this request before the overlay case starts.
        WebFeaturesTest.answerLastPermissionRequest(main, PackageManager.PERMISSION_DENIED);

        // Opening a URL from the main screen adds a WebFragment overlay once the looper has run.
        UrlRouter.openUrl(main, "https://portal.example/article.html", false);
        shadowOf(Looper.getMainLooper()).idle();
        WebFragment overlay = (WebFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(gateOf(overlay.getWebHelper()).requestStoragePermission());
        clickOkOnRationale();
        asked = shadowOf(main).getNextStartedActivityForResult();
        // The overlay's request leaves under a code different from the main screen's.
        assertNotEquals(UrlRouter.prefKeys.PERMISSION_REQUEST_CODE, asked.requestCode);
        // The answer comes back to the overlay under the one request code, which shows its toast.
        assertEquals(1, ShadowToast.shownToastCount());
        // One toast is counted before this answer, so the denial must add exactly one more, with
        // the download message.
        WebFeaturesTest.answerLastPermissionRequest(main, PackageManager.PERMISSION_DENIED);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("다운로드에 필요한 권한이 설정되지 않았습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserWithRationaleCancelsPickAndAsksAfterOk() throws Exception {
        MainWebActivity main = startMain();
        IAWebView web = main.getWebView();
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        WebFeaturesTest.Picked picked = new WebFeaturesTest.Picked();

        // The chooser callback is answered at once with null, which cancels the pick before the
        // rationale dialog is even answered.
        web.chromeClient.onShowFileChooser(web, picked, new WebFeaturesTest.Params());
        assertEquals(1, picked.calls);
        assertNull(picked.value);
        clickOkOnRationale();
        // After OK, the request goes through requestPermissions with the shared code and only the
        // storage permission.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(UrlRouter.prefKeys.PERMISSION_REQUEST_CODE, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
    }

    @Test
    public void gateWithoutLiveWebScreenBlocksWithoutAsking() throws Exception {
        MainWebActivity main = startMain();
        shadowOf(app).denyPermissions(STORAGE);
        ChooserCallback gate = gateOf(main.getWebHelper());
        // Once the activity finishes, the gate has no live screen to ask from, and it still
        // blocks.
        main.finish();

        assertTrue(gate.requestStoragePermission());
        assertNull(shadowOf(main).getLastRequestedPermission());
        // A gate built on a fresh AppWebClient, which has no screen, also blocks.
        assertTrue(new PermissionGate(new AppWebClient()).requestStoragePermission());
    }

    private static ChooserCallback gateOf(AppWebClient helper) {
        // The gate is the download handler's chooser callback, so each web helper carries its own.
        return helper.downloadHandler.callback;
    }

    private static void clickOkOnRationale() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RATIONALE, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // OK is the positive button. Idling runs whatever main-thread work the click queued before
        // the caller checks for the request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainWebActivity startMain() throws Exception {
        server = TestSupport.serve(TestSupport.sampleConfig());
        MainWebActivity main = TestSupport.startMain().get();
        // Each call pops one entry, so the loop ends with the queue empty.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // Forget the launches made before the main screen showed.
        }
        return main;
    }
}
