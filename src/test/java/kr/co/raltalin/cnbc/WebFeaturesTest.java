/*
 * Drives the main web activity and its overlay fragments under Robolectric to check downloads,
 * file upload, popups, fullscreen video, media links and the progress bar, then checks a few
 * helper classes on their own. Each screen test calls startMain, which serves the intro config,
 * starts the main activity and drains the launches made during startup, so later launch checks see
 * only what the test caused. Overlay tests go through openOverlay, which routes a URL into the
 * activity and finds the new fragment by its back-stack index tag. Page callbacks are played by
 * calling the WebView's download listener, chrome client and web view client directly with the
 * small fake types at the end. installWebViewStatics puts a proxy provider into WebViewFactory's
 * static field so chooser results can be parsed, and stop clears it again.
 */
package kr.co.raltalin.cnbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.badge.BadgeDrawable;
import app.introserver.IntroServer;
import app.nav.UrlRouter;
import app.swipe.SwipeDismissAction;
import app.ui.WebFragment;
import app.webview.DefaultFileChooserHandler;
import app.webview.MediaIntentHandler;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SubWebActivity;
import kr.co.raltalin.library.web.IAWebView;

/** Issue 9: downloads, file upload, popups, fullscreen video, media links and progress. */
@RunWith(RobolectricTestRunner.class)
public class WebFeaturesTest {
    /**
     * The one permission these tests deny or grant through the shadow application; the
     * requestedPermissions checks show the screens ask for exactly this one.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Toast text expected after a denied storage request, on the main screen and in an overlay
     * alike; it is compared with ShadowToast's latest text, so it must match the app's string
     * exactly.
     */
    static final String DENIED_TOAST = "다운로드에 필요한 권한이 설정되지 않았습니다.";

    /**
     * Set by startMain and stopped in stop; it stays null in the tests that never start a screen,
     * hence the null check there.
     */
    IntroServer server;
    /**
     * Kept so a test can pause and resume the activity around a permission answer.
     */
    ActivityController<MainWebActivity> controller;
    /**
     * Application context whose shadow grants and denies permissions and whose DownloadManager
     * collects the enqueued requests.
     */
    final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void stop() throws Exception {
        if (server != null) server.stop();
        // Clears WebViewFactory's static provider, which installWebViewStatics may have set, so
        // one test's proxy does not answer chooser parsing in the next; it is set to null even
        // when nothing was installed.
        providerField().set(null, null);
    }

    // ---- jobs: downloads ----

    @Test
    public void downloadOnMainScreenAsksForStorageThenEnqueuesEveryDownload() throws Exception {
        MainWebActivity main = startMain();
        IAWebView web = main.getWebView();
        // Denied first, so the download must wait for the permission answer.
        shadowOf(app).denyPermissions(STORAGE);

        // Plays the page starting a download; with storage denied, the activity starts a
        // permission request instead of enqueuing anything.
        shadowOf(web).getDownloadListener().onDownloadStart("https://portal.example/files/report.pdf",
                "UA", "attachment; filename=report.pdf", "application/pdf", 10);
        assertArrayEquals(new String[] {STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        // The activity itself asks, so the request code is the app's own PERMISSION_REQUEST_CODE;
        // the overlay test expects a different one.
        assertEquals(UrlRouter.prefKeys.PERMISSION_REQUEST_CODE, asked.requestCode);
        assertEquals(0, downloads().getRequestCount());

        // A denial shows the toast and must not reload the page.
        answerLastPermissionRequest(main, PackageManager.PERMISSION_DENIED);
        assertEquals(DENIED_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(web).getReloadInvocations());

        // After granting, downloads go straight to the DownloadManager.
        shadowOf(app).grantPermissions(STORAGE);
        // Cookies are reset so sid=abc is the only cookie set for the host when the header is
        // checked.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().setCookie("https://portal.example/", "sid=abc");
        shadowOf(web).getDownloadListener().onDownloadStart("https://portal.example/files/report.pdf",
                "UA", "attachment; filename=report.pdf", "application/pdf", 10);
        shadowOf(web).getDownloadListener().onDownloadStart("https://portal.example/files/table.xls",
                "UA", "attachment; filename=table.xls", "application/vnd.ms-excel", 10);

        // Both downloads are enqueued in order; none is dropped or merged.
        assertEquals(2, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest first = shadowOf(downloads().getRequest(0));
        assertEquals("https://portal.example/files/report.pdf", first.getUri().toString());
        // The file goes to the public Downloads folder as base name, dash, digits and extension,
        // for example report.pdf becomes report-<digits>.pdf.
        String path = first.getDestination().getPath();
        assertTrue(path, path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/report-"));
        assertTrue(path, path.matches(".*/report-\\d+\\.pdf"));
        // The WebView cookie for the URL travels with the request as a Cookie header.
        assertTrue(first.getRequestHeaders().contains(new Pair<>("Cookie", "sid=abc")));
        assertTrue(shadowOf(downloads().getRequest(1)).getDestination().getPath().matches(".*/table-\\d+\\.xls"));
        // Granted downloads start no further activity.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // No MIME type, and a name whose encoded separators point out of the folder.
        shadowOf(web).getDownloadListener().onDownloadStart("https://portal.example/files/note",
                "UA", "attachment; filename=\"..%2F..%2Fnote.txt\"", null, 10);
        // Even with a null MIME type and a name whose decoded form climbs out with ../, the path
        // still starts with the Downloads folder followed by /note-.
        String note = shadowOf(downloads().getRequest(2)).getDestination().getPath();
        assertTrue(note, note.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/note-"));
    }

    @Test
    public void downloadInOverlayAsksThroughFragmentAndVideoAlsoOpensPlayer() throws Exception {
        MainWebActivity main = startMain();
        // Opens the article in an overlay fragment; its own WebView gets the callbacks below.
        WebFragment overlay = openOverlay(main, "https://portal.example/article.html");
        IAWebView web = overlay.getWebHelper().webView;
        shadowOf(app).denyPermissions(STORAGE);

        // With storage denied, the overlay's download is held back and the permission request goes
        // out from the fragment.
        shadowOf(web).getDownloadListener().onDownloadStart("https://portal.example/files/report.pdf",
                "UA", "", "application/pdf", 10);
        assertEquals(0, downloads().getRequestCount());
        // The fragment's request goes out through the activity result registry, under its own code.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        assertNotEquals(UrlRouter.prefKeys.PERMISSION_REQUEST_CODE, asked.requestCode);
        // Reload count taken before the answer so the check below catches any reload the denial
        // would cause.
        int reloads = shadowOf(web).getReloadInvocations();
        // The answer arrives while the activity is paused and it resumes afterwards, as when the
        // system permission dialog covers the screen; the toast must still show after resume.
        controller.pause();
        answerLastPermissionRequest(main, PackageManager.PERMISSION_DENIED);
        controller.resume();
        assertEquals(DENIED_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(reloads, shadowOf(web).getReloadInvocations());

        // Once granted, a video/mp4 download both launches a viewer for the same URL and is
        // enqueued.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(web).getDownloadListener().onDownloadStart("https://portal.example/vod/clip.mp4",
                "UA", "", "video/mp4", 10);
        ShadowActivity.IntentForResult player = shadowOf(main).getNextStartedActivityForResult();
        // The viewer is started for a result under code 3000.
        assertEquals(3000, player.requestCode);
        assertEquals(Intent.ACTION_VIEW, player.intent.getAction());
        assertEquals("video/mp4", player.intent.getType());
        assertEquals(Uri.parse("https://portal.example/vod/clip.mp4"), player.intent.getData());
        // One request in total: the denied PDF was never enqueued, only the clip.
        assertEquals(1, downloads().getRequestCount());
    }

    // ---- jobs: file upload ----

    @Test
    public void fileUploadOnMainScreenHandsPickedFileOrNullToPage() throws Exception {
        MainWebActivity main = startMain();
        IAWebView web = main.getWebView();
        // Granted up front, so the main screen opens the chooser straight away.
        shadowOf(app).grantPermissions(STORAGE);
        Picked picked = new Picked();

        // Returning true tells the WebView the app took the request and will answer the callback.
        assertTrue(web.chromeClient.onShowFileChooser(web, picked, new Params()));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3002, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri file = Uri.parse("content://media/external/images/1");
        // Must come before receiveResult: delivering the chooser result reaches the parse call
        // that this proxy answers.
        installWebViewStatics();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked.value);

        // A cancelled pick still answers the page exactly once, with null, so the page is not left
        // waiting.
        Picked again = new Picked();
        web.chromeClient.onShowFileChooser(web, again, new Params());
        chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, again.calls);
        assertNull(again.value);

        // A third request after the cancel opens a new chooser under 3002, so the earlier rounds
        // leave nothing blocking it.
        web.chromeClient.onShowFileChooser(web, new Picked(), new Params());
        assertEquals(3002, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void fileUploadInOverlayAsksForStorageThenDeliversThroughFragment() throws Exception {
        MainWebActivity main = startMain();
        WebFragment overlay = openOverlay(main, "https://portal.example/article.html");
        IAWebView web = overlay.getWebHelper().webView;
        // Denied in an overlay: the page's callback gets null at once instead of waiting, and a
        // permission request is made.
        shadowOf(app).denyPermissions(STORAGE);
        Picked refused = new Picked();

        web.chromeClient.onShowFileChooser(web, refused, new Params());
        assertEquals(1, refused.calls);
        assertNull(refused.value);
        assertArrayEquals(new String[] {STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Only the permission request was started; no chooser follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(STORAGE);
        Picked picked = new Picked();
        web.chromeClient.onShowFileChooser(web, picked, new Params());
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Started from the fragment, so under the activity result registry's code, not 3002.
        assertNotEquals(3002, chooser.requestCode);
        Uri file = Uri.parse("content://media/external/images/2");
        // Installed before the result so the fragment's delivery can parse the picked URI.
        installWebViewStatics();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked.value);
    }

    // ---- jobs: popups ----

    @Test
    public void popupsFromMainScreenOpenOverlayOrSubScreen() throws Exception {
        MainWebActivity main = startMain();
        IAWebView web = main.getWebView();

        // openWindow plays window.open and returns the WebView handed back through the transport.
        WebView popup = openWindow(web);
        // The popup shows its target only when it starts loading; idling the main looper lets the
        // fragment transaction commit.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "https://popup.example/ad.html", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Overlay fragments are tagged by back-stack index, so the first is "0".
        WebFragment overlay = (WebFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        assertNotNull(overlay);
        assertEquals("https://popup.example/ad.html", shadowOf(overlay.getWebHelper().webView).getLastLoadedUrl());
        // The overlay shows its own title bar while the main tab bar is hidden.
        assertEquals(View.GONE, main.mainMenuBar.getVisibility());
        assertEquals(View.VISIBLE, overlay.getView().findViewById(R.id.web_title).getVisibility());

        popup = openWindow(web);
        // A popup whose first navigation comes through shouldOverrideUrlLoading to a portal news
        // link opens SubWebActivity instead, with the target in the url query parameter.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, new Request("https://portal.example/news/7"));
        Intent sub = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SubWebActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("https://portal.example/news/7", sub.getData().getQueryParameter("url"));
    }

    @Test
    public void popupsFromOverlayOpenFurtherOverlays() throws Exception {
        MainWebActivity main = startMain();
        WebFragment overlay = openOverlay(main, "https://portal.example/article.html");
        IAWebView web = overlay.getWebHelper().webView;

        // Popups stack: each opens a further overlay, tagged by the next back-stack index, 1 and
        // then 2.
        WebView popup = openWindow(web);
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "https://popup.example/ad.html", null);
        shadowOf(Looper.getMainLooper()).idle();
        WebFragment second = (WebFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        assertNotNull(second);
        assertEquals("https://popup.example/ad.html", shadowOf(second.getWebHelper().webView).getLastLoadedUrl());

        popup = openWindow(second.getWebHelper().webView);
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "https://portal.example/event.html", null);
        shadowOf(Looper.getMainLooper()).idle();
        WebFragment third = (WebFragment) main.getSupportFragmentManager().findFragmentByTag("2");
        assertNotNull(third);
        assertEquals("https://portal.example/event.html", shadowOf(third.getWebHelper().webView).getLastLoadedUrl());
    }

    // ---- jobs: fullscreen video ----

    @Test
    public void fullscreenVideoOnMainScreenHidesBarsAndLeavingRestoresThem() throws Exception {
        MainWebActivity main = startMain();
        IAWebView web = main.getWebView();
        View video = new View(main);
        Hidden hidden = new Hidden();
        // Container in the activity layout that holds the page's fullscreen view.
        View custom = main.findViewById(R.id.web_content_custom);

        // Entering fullscreen moves the video into the container, makes it visible and sets
        // immersive flags on it.
        web.chromeClient.onShowCustomView(video, hidden);
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertSame(custom, video.getParent());
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masked so other flags set on the container do not break the check.
        assertEquals(flags, custom.getSystemUiVisibility() & flags);
        assertEquals(View.GONE, main.mainMenuBar.getVisibility());
        assertEquals(View.GONE, main.mainMenuBarColor.getVisibility());

        // Leaving must call the page's callback, detach the video, hide the container and bring
        // both bars back.
        web.chromeClient.onHideCustomView();
        assertTrue(hidden.called);
        assertEquals(View.GONE, custom.getVisibility());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, main.mainMenuBar.getVisibility());
        assertEquals(View.VISIBLE, main.mainMenuBarColor.getVisibility());
    }

    @Test
    public void fullscreenVideoInOverlayUsesItsContainerAndHidesItsTitle() throws Exception {
        MainWebActivity main = startMain();
        WebFragment overlay = openOverlay(main, "https://portal.example/article.html");
        IAWebView web = overlay.getWebHelper().webView;
        // The overlay has its own title and custom container under the same ids; finding them
        // through the fragment's view keeps them apart from the activity's.
        View title = overlay.getView().findViewById(R.id.web_title);
        View custom = overlay.getView().findViewById(R.id.web_content_custom);
        View video = new View(main);

        web.chromeClient.onShowCustomView(video, new Hidden());
        assertSame(custom, video.getParent());
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertTrue((custom.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // Both the overlay title and the main tab bar hide while the video is fullscreen.
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, main.mainMenuBar.getVisibility());

        web.chromeClient.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.GONE, custom.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    // ---- jobs: media links ----

    @Test
    public void mediaLinksOnMainScreenOpenPlayerButMp3StaysInPage() throws Exception {
        MainWebActivity main = startMain();
        IAWebView web = main.getWebView();

        // An mp4 link is taken over (true) and opened as ACTION_VIEW typed video/mp4, with
        // startActivity rather than for a result as on the download path.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, new Request("https://portal.example/vod/clip.mp4")));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        assertEquals(Uri.parse("https://portal.example/vod/clip.mp4"), player.getData());

        // An mp3 link returns false so the WebView loads it itself, and nothing is started.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(web, new Request("https://portal.example/audio/talk.mp3")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void streamLinkInOverlayOpensPlayer() throws Exception {
        MainWebActivity main = startMain();
        WebFragment overlay = openOverlay(main, "https://portal.example/article.html");
        IAWebView web = overlay.getWebHelper().webView;

        // An m3u8 stream is opened with the HLS MIME type application/vnd.apple.mpegurl.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, new Request("https://portal.example/live/stream.m3u8")));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("application/vnd.apple.mpegurl", player.getType());
    }

    // ---- jobs: progress ----

    @Test
    public void progressBarRisesWhileLoadingAndHidesWhenDone() throws Exception {
        MainWebActivity main = startMain();
        IAWebView web = main.getWebView();
        ProgressBar bar = main.findViewById(R.id.web_content_progress);

        // onPageStarted shows the bar; progress then only moves up, so 50 followed by 30 leaves
        // 50.
        web.webViewClient.onPageStarted(web, "https://portal.example/sectionList.html", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.chromeClient.onProgressChanged(web, 10);
        assertEquals(10, bar.getProgress());
        web.chromeClient.onProgressChanged(web, 50);
        web.chromeClient.onProgressChanged(web, 30);
        assertEquals(50, bar.getProgress());
        web.chromeClient.onProgressChanged(web, 80);
        assertEquals(80, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Reaching 100 hides the bar.
        web.chromeClient.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A new page shows it again, and onPageFinished hides it even though progress stopped at
        // 40.
        web.webViewClient.onPageStarted(web, "https://portal.example/programList.html", null);
        web.chromeClient.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.webViewClient.onPageFinished(web, "https://portal.example/programList.html");
        assertEquals(View.GONE, bar.getVisibility());
    }

    // ---- rules ----

    @Test
    public void chooserResultHandsSingleUriOrNullAndIsDeliveredOnce() {
        // Tested alone, without an activity: the callback is set directly on the public field.
        DefaultFileChooserHandler handler = new DefaultFileChooserHandler();
        Picked picked = new Picked();
        handler.filePathCallback = picked;
        Uri file = Uri.parse("content://media/external/images/3");
        // RESULT_OK with a data URI gives that URI in a one-element array.
        handler.onFileChooserResult(false, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked.value);
        // A second result to the same handler does not reach the callback again; it is answered
        // only once.
        handler.onFileChooserResult(false, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, picked.calls);

        Picked cancelled = new Picked();
        handler.filePathCallback = cancelled;
        // A cancelled result gives null even though the data carries a URI.
        handler.onFileChooserResult(true, Activity.RESULT_CANCELED, new Intent().setData(file));
        assertEquals(1, cancelled.calls);
        assertNull(cancelled.value);
    }

    @Test
    public void extensionIsLowercasedTextAfterLastDotOfLastSegment() {
        // Query dropped and case lowered: Clip.MP4?t=1 gives mp4.
        assertEquals("mp4", MediaIntentHandler.getExtension(Uri.parse("https://portal.example/vod/Clip.MP4?t=1")));
        // Only the text after the last dot counts: data.tar.gz gives gz.
        assertEquals("gz", MediaIntentHandler.getExtension(Uri.parse("https://portal.example/f/data.tar.gz")));
        // With no dot the whole last segment is returned, here live.
        assertEquals("live", MediaIntentHandler.getExtension(Uri.parse("https://portal.example/live")));
        // No path segment gives the empty string.
        assertEquals("", MediaIntentHandler.getExtension(Uri.parse("https://portal.example")));
    }

    @Test
    public void badgeShowsItsNumberUpToTheDefaultMaximum() {
        // Material theme wrapper so the drawable can read its styled attributes.
        BadgeDrawable badge = new BadgeDrawable(new ContextThemeWrapper(app, R.style.Theme_MaterialComponents_Light));
        badge.state.number = 5;
        assertEquals("5", badge.getBadgeText());
        // Above the default maximum the text is capped as 999+.
        badge.state.number = 1000;
        assertEquals("999+", badge.getBadgeText());
    }

    @Test
    public void accessibilityDismissTellsTheDismissListener() {
        SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
        // One-element array so the anonymous listener can hand the dismissed view back.
        View[] dismissed = new View[1];
        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDismiss(View view) {
                dismissed[0] = view;
            }

            @Override
            public void onDragStateChanged(int state) {
            }
        });
        View view = new View(app);
        // perform runs the accessibility dismiss action on the view; it returns true and the
        // listener receives that same view.
        assertTrue(new SwipeDismissAction(behavior).perform(view, null));
        assertSame(view, dismissed[0]);
    }

    // ---- helpers ----

    private MainWebActivity startMain() throws Exception {
        // Serves the sample intro config, then starts the main activity through TestSupport.
        server = TestSupport.serve(TestSupport.sampleConfig());
        controller = TestSupport.startMain();
        while (shadowOf(controller.get()).getNextStartedActivityForResult() != null) {
            // Forget the launches made before the main screen showed.
        }
        return controller.get();
    }

    private static WebFragment openOverlay(MainWebActivity main, String url) {
        // The back-stack count before opening is the tag the new overlay gets, for example 0
        // entries means tag "0".
        int count = main.getSupportFragmentManager().getBackStackEntryCount();
        UrlRouter.openUrl(main, url, false);
        // Idling runs the queued fragment transaction so the tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(count));
    }

    /** window.open: the chrome client gets a message carrying a WebViewTransport for the new view. */
    private static WebView openWindow(WebView opener) {
        // WebViewTransport is an inner class of WebView, so it must be created from the opener.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Not a dialog and with a user gesture; the chrome client must accept the window.
        assertTrue(((IAWebView) opener).chromeClient.onCreateWindow(opener, false, true, msg));
        // Idling runs any posted work that hands the new WebView to the transport before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(transport.getWebView());
        return transport.getWebView();
    }

    /** The system permission dialog answers the last request, as it does, through dispatchActivityResult. */
    static void answerLastPermissionRequest(Activity activity, int result) {
        // Reuses the code and names of the last request and answers with one result, which fits
        // the single-permission requests made here.
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        // This who string is the one the platform uses for permission results, so the answer
        // reaches onRequestPermissionsResult or the result registry callback.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", req.requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * Robolectric has no WebView provider behind WebChromeClient.FileChooserParams.parseResult.
     * This one answers that call as the platform's WebView does (the picked data URI, null when
     * cancelled or empty) and refuses everything else, as no provider did before.
     */
    private static void installWebViewStatics() throws Exception {
        Class<?> staticsType = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        // Answers only parseFileChooserResult: args[0] is the result code, args[1] the data
        // intent; RESULT_OK with a data URI gives that URI alone, anything else null.
        Object statics = Proxy.newProxyInstance(staticsType.getClassLoader(), new Class<?>[] {staticsType}, (proxy, method, args) -> {
            if (!method.getName().equals("parseFileChooserResult")) throw new UnsupportedOperationException();
            Intent data = (Intent) args[1];
            return (int) args[0] == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        });
        Class<?> providerType = Class.forName("android.webkit.WebViewFactoryProvider");
        // The provider only hands out the statics; any other call throws.
        Object provider = Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[] {providerType}, (proxy, method, args) -> {
            if (!method.getName().equals("getStatics")) throw new UnsupportedOperationException();
            return statics;
        });
        // Static field, hence the null receiver; stop clears it again.
        providerField().set(null, provider);
    }

    private static Field providerField() throws Exception {
        Field field = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        // setAccessible lets the hidden static be read and written.
        field.setAccessible(true);
        return field;
    }

    private ShadowDownloadManager downloads() {
        // Shadow of the app's DownloadManager, where enqueued requests collect in order.
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Records how many times the page was answered and the last value, so tests can check
     * once-only delivery and null on cancel.
     */
    static final class Picked implements ValueCallback<Uri[]> {
        int calls;
        Uri[] value;

        @Override
        public void onReceiveValue(Uri[] value) {
            calls++;
            this.value = value;
        }
    }

    /** A main-frame navigation the user tapped, as a WebView hands it to shouldOverrideUrlLoading. */
    static final class Request implements WebResourceRequest {
        final Uri url;

        Request(String url) {
            this.url = Uri.parse(url);
        }

        @Override
        public Uri getUrl() {
            return url;
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return true;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public java.util.Map<String, String> getRequestHeaders() {
            // No headers; the clients under test see only the URL and the flags above.
            return java.util.Collections.emptyMap();
        }
    }

    /**
     * Records whether onHideCustomView called back the page's callback.
     */
    static final class Hidden implements WebChromeClient.CustomViewCallback {
        boolean called;

        @Override
        public void onCustomViewHidden() {
            called = true;
        }
    }

    /** What a page's <input type=file accept=image/*> hands the chrome client. */
    static final class Params extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            // Single-file open mode.
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[] {"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
    }
}
