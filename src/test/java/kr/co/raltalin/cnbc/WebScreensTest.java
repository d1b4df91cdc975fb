/*
 * Tests the main and sub web screens by launching the main activity against an IntroServer that
 * serves a sample config, then acting as the user or the page would: clicking tabs, tapping links
 * through the web view client's shouldOverrideUrlLoading, opening windows through the chrome
 * client, and calling the "inapp" JavaScript bridge. Results are read back from Robolectric
 * shadows: last loaded URL, reload and goBack counts, started intents and result codes. A sub
 * screen is always built from the intent the main screen just started, and its result is fed back
 * with receiveResult, so the main screen must act first. The server field holds the one running
 * server: startMainController replaces it and the @After method stops it.
 */
package kr.co.raltalin.cnbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import app.introserver.IntroServer;
import app.nav.AppWebClient;
import app.nav.UrlRouter;
import app.ui.WebFragment;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SettingActivity;
import kr.co.raltalin.cnbc.app.SubWebActivity;
import kr.co.raltalin.cnbc.intent.DelegatePresenter;

/** The main and sub web screens, each job reached from the launcher through the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * As the first test asserts, the served sample config makes tab 0 load SECTION, tab 1 TODAY
     * and tab 2 BIZ; NEWS is a page on the same host that belongs to no tab, so a link to it opens
     * the sub screen.
     */
    static final String TODAY = "https://portal.example/";
    static final String SECTION = "https://portal.example/sectionList.html";
    static final String BIZ = "https://portal.example/programList.html";
    static final String NEWS = "https://portal.example/news/1.html";

    /**
     * The server this test has running; startMainController stops any previous one before serving
     * again.
     */
    IntroServer server;

    @After
    public void stop() {
        // Null if the test failed before anything was served.
        if (server != null) server.stop();
    }

    // ---- jobs ----

    @Test
    public void tabsLoadIntroUrlsAndReselectReloads() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        WebView web = main.getWebView();
        // Tabs are clicked out of order so that each assertion sees a URL that differs from the
        // one before it.
        clickTab(main, 0);
        assertEquals(SECTION, shadowOf(web).getLastLoadedUrl());
        clickTab(main, 2);
        assertEquals(BIZ, shadowOf(web).getLastLoadedUrl());
        clickTab(main, 1);
        assertEquals(TODAY, shadowOf(web).getLastLoadedUrl());
        // Clicking the tab that is already selected reloads the web view instead of loading the
        // URL again; counting from the current total ignores any reloads made during startup.
        int reloads = shadowOf(web).getReloadInvocations();
        clickTab(main, 1);
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // selectTabForUrl both selects the tab that owns the URL and loads that URL, keeping the
        // tab bar and the page in step.
        main.selectTabForUrl(SECTION);
        assertEquals(0, main.mainMenuBar.getSelectedTabPosition());
        assertEquals(SECTION, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mainLinksSwitchTabOpenSubScreenOrBrowser() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        WebView web = main.getWebView();

        // true means the client handled the link itself: a tab URL switches to its tab (2 for BIZ)
        // and loads there rather than in place.
        assertTrue(click(web, BIZ));
        assertEquals(2, main.mainMenuBar.getSelectedTabPosition());
        assertEquals(BIZ, shadowOf(web).getLastLoadedUrl());

        // A same-host page outside the tabs starts SubWebActivity, with the target carried as the
        // url query parameter of the intent's data URI, not as an extra.
        assertTrue(click(web, NEWS));
        Intent sub = shadowOf(main).getNextStartedActivity();
        assertEquals(SubWebActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(NEWS, sub.getData().getQueryParameter("url"));

        // A link to another host leaves the app through an ACTION_VIEW intent that carries the URL
        // unchanged.
        assertTrue(click(web, "https://other.example/page"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());
    }

    @Test
    public void subScreenBottomBarAndMainActsOnItsResult() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        click(main.getWebView(), NEWS);
        Intent request = shadowOf(main).getNextStartedActivity();
        // Built from the exact intent the main screen started, so the sub screen gets NEWS the
        // same way it would in the app.
        SubWebActivity sub = Robolectric.buildActivity(SubWebActivity.class, request).setup().get();
        WebView web = sub.getWebView();
        assertEquals(NEWS, shadowOf(web).getLastLoadedUrl());

        // Two history entries give back something to go back to; the sub bar's tabs below act as 0
        // back, 1 finish with 1000, 2 reload, 3 settings.
        shadowOf(web).pushEntryToHistory(NEWS);
        shadowOf(web).pushEntryToHistory("https://portal.example/news/2.html");
        clickTab(sub, 0);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With history left, back stays inside the page and keeps the screen open.
        assertFalse(sub.isFinishing());

        clickTab(sub, 2);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        clickTab(sub, 3);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(sub).getNextStartedActivity().getComponent().getClassName());

        // Tab 1 finishes with result code 1000, which the main screen answers below by selecting
        // the today tab with no data needed.
        clickTab(sub, 1);
        assertTrue(sub.isFinishing());
        assertEquals(1000, shadowOf(sub).getResultCode());

        // Tab 0 is selected first so that the switch to tab 1 can be seen.
        clickTab(main, 0);
        shadowOf(main).receiveResult(request, 1000, null);
        assertEquals(1, main.mainMenuBar.getSelectedTabPosition());
        assertEquals(TODAY, shadowOf(main.getWebView()).getLastLoadedUrl());

        // Back with no history left and no overlay finishes with 1001.
        SubWebActivity sub2 = Robolectric.buildActivity(SubWebActivity.class, request).setup().get();
        clickTab(sub2, 0);
        assertTrue(sub2.isFinishing());
        assertEquals(1001, shadowOf(sub2).getResultCode());
    }

    @Test
    public void subScreenMainLinkReturnsThatPageToTheMainScreen() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        click(main.getWebView(), NEWS);
        Intent request = shadowOf(main).getNextStartedActivity();
        SubWebActivity sub = Robolectric.buildActivity(SubWebActivity.class, request).setup().get();

        // From the sub screen a tab URL isn't loaded in place: the sub screen finishes with 1001
        // and returns the URL under the bundle-key-url extra.
        assertTrue(click(sub.getWebView(), BIZ));
        assertTrue(sub.isFinishing());
        assertEquals(1001, shadowOf(sub).getResultCode());
        Intent data = shadowOf(sub).getResultIntent();
        assertEquals(BIZ, data.getStringExtra("bundle-key-url"));

        // A tab's page selects its own tab, so back goes to today and then asks to exit.
        shadowOf(main).receiveResult(request, 1001, data);
        assertEquals(2, main.mainMenuBar.getSelectedTabPosition());
        assertEquals(BIZ, shadowOf(main.getWebView()).getLastLoadedUrl());
        // The first back from a non-today tab selects tab 1 and loads TODAY; the second, already
        // on today, shows the exit dialog instead of finishing.
        main.onBackPressed();
        assertEquals(1, main.mainMenuBar.getSelectedTabPosition());
        assertEquals(TODAY, shadowOf(main.getWebView()).getLastLoadedUrl());
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Any other page stands in for the today URL, once only.
        String other = TODAY + "?page=2";
        // Starting from tab 2 makes the later switch to tab 1 visible.
        clickTab(main, 2);
        click(main.getWebView(), NEWS);
        // TODAY with a query is not a tab URL, so tab 1 is selected and the returned URL is loaded
        // there instead of TODAY.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1001, new Intent().putExtra("bundle-key-url", other));
        assertEquals(1, main.mainMenuBar.getSelectedTabPosition());
        assertEquals(other, shadowOf(main.getWebView()).getLastLoadedUrl());
        // Leaving tab 1 and selecting it again is what shows the substitute URL isn't kept.
        clickTab(main, 0);
        clickTab(main, 1);
        assertEquals(TODAY, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void overlayShowsTitledPageGoesBackAndCloses() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        String url = "https://popup.example/event.html";
        // window.open from the main page pushes a WebFragment onto the back stack under tag "0"
        // and hides the main tab bar while it shows.
        openWindow(main.getWebView(), url);
        FragmentManager fm = main.getSupportFragmentManager();
        assertEquals(1, fm.getBackStackEntryCount());
        WebFragment overlay = (WebFragment) fm.findFragmentByTag("0");
        WebView web = overlay.webHelper.webView;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, main.mainMenuBar.getVisibility());

        View titleBar = overlay.getView().findViewById(R.id.web_title);
        TextView title = overlay.getView().findViewById(R.id.web_title_label);
        TextView host = overlay.getView().findViewById(R.id.web_title_label_sub);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        // The client is driven by hand: onPageStarted shows the loading label and the URL's host;
        // onPageFinished replaces the label with the page title and keeps the host.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        assertEquals(main.getString(R.string.label_loading), title.getText().toString());
        assertEquals("popup.example", host.getText().toString());
        client.onPageFinished(web, url);
        assertEquals(web.getTitle(), title.getText().toString());
        assertEquals("popup.example", host.getText().toString());

        // The first back goes back inside the overlay's page and leaves the overlay stacked; the
        // second pops it and shows the tab bar again.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("https://popup.example/detail.html");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, fm.getBackStackEntryCount());
        main.onBackPressed();
        // popBackStack runs asynchronously, so the looper is idled before the stack is counted.
        idle();
        assertEquals(0, fm.getBackStackEntryCount());
        assertEquals(View.VISIBLE, main.mainMenuBar.getVisibility());
        assertFalse(main.isFinishing());

        // Tags count the overlays on the stack, so the new first overlay is again "0".
        openWindow(main.getWebView(), url);
        WebFragment again = (WebFragment) fm.findFragmentByTag("0");
        // The title bar's close button finishes the whole activity, unlike back, which only popped
        // the overlay.
        again.getView().findViewById(R.id.web_title_close).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void todayUrlPopsEveryOverlay() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        FragmentManager fm = main.getSupportFragmentManager();
        openWindow(main.getWebView(), "https://popup.example/event.html");
        WebFragment first = (WebFragment) fm.findFragmentByTag("0");
        // A window opened from the first overlay stacks a second one, tagged "1".
        openWindow(first.webHelper.webView, "https://portal.example/about.html");
        assertEquals(2, fm.getBackStackEntryCount());
        WebFragment second = (WebFragment) fm.findFragmentByTag("1");

        // Starting to load TODAY, even with a query, inside an overlay clears every overlay at
        // once, not just the top one.
        openWindow(second.webHelper.webView, TODAY + "?from=popup");
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void backClosesMenuThenOverlayThenGoesTodayThenAsksToExit() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        WebView web = main.getWebView();
        // Tab 0 is selected first so that a later back still has a non-today tab to leave.
        clickTab(main, 0);
        openWindow(web, "https://popup.example/event.html");
        // The page reports its menu as opened through the bridge; the looper is idled before the
        // activity's state is checked.
        bridge(web).setMainMenuStatus("opened");
        idle();
        assertTrue(main.getMenuOpened());

        // Back works in a fixed order: it closes an open menu and leaves the overlay, then pops
        // the overlay, then moves a non-today tab to today, and only on today shows the exit
        // dialog.
        main.onBackPressed();
        assertFalse(main.getMenuOpened());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        main.onBackPressed();
        idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, main.mainMenuBar.getSelectedTabPosition());

        main.onBackPressed();
        assertEquals(1, main.mainMenuBar.getSelectedTabPosition());
        assertEquals(TODAY, shadowOf(web).getLastLoadedUrl());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes the activity once the looper has run.
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void darkModeFromSubScreenRecoloursScreensReloadsMainOnceAndIsKept() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        click(main.getWebView(), NEWS);
        SubWebActivity sub = Robolectric.buildActivity(SubWebActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The one dark colour expected on both screens for the bar, status bar and web view
        // background.
        int dark = main.getColor(R.color.backgroundColorDark);
        int mainReloads = shadowOf(main.getWebView()).getReloadInvocations();

        // Dark mode set from the sub screen's page is stored, so UrlRouter.isDarkMode reads it
        // through the main activity. It also recolours the main screen, which reloads its page
        // once. The sub screen is recoloured and its back icon switches to the white arrow, but it
        // is not reloaded.
        bridge(sub.getWebView()).setDarkMode(true);
        idle();
        assertTrue(UrlRouter.isDarkMode(main));
        assertEquals(dark, color(main.mainMenuBarColor));
        assertEquals(main.getColor(R.color.lineColorDark), color(main.mainMenuBarLineColor));
        assertEquals(dark, main.getWindow().getStatusBarColor());
        assertEquals(dark, shadowOf(main.getWebView()).getBackgroundColor());
        assertEquals(mainReloads + 1, shadowOf(main.getWebView()).getReloadInvocations());
        assertEquals(dark, color(sub.subMenuBarColorView));
        assertEquals(dark, sub.getWindow().getStatusBarColor());
        assertEquals(dark, shadowOf(sub.getWebView()).getBackgroundColor());
        assertEquals(R.drawable.ic_arrow_white,
                shadowOf(sub.subMenuBar.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(0, shadowOf(sub.getWebView()).getReloadInvocations());

        // Setting the same mode again doesn't reload the main page a second time.
        bridge(sub.getWebView()).setDarkMode(true);
        idle();
        assertEquals(mainReloads + 1, shadowOf(main.getWebView()).getReloadInvocations());

        // A new main screen starts dark, so the choice outlives the activity that made it.
        MainWebActivity next = startMain(TestSupport.sampleConfig());
        assertEquals(dark, color(next.mainMenuBarColor));
        assertEquals(dark, shadowOf(next.getWebView()).getBackgroundColor());
    }

    @Test
    public void shareSheetCarriesTheText() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        // The bridge wraps an ACTION_SEND in a chooser, joining the title and URL with a newline
        // in EXTRA_TEXT.
        bridge(main.getWebView()).showSharingSheet("Title", NEWS);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Title\n" + NEWS, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void resumeReloadsOnlyWhenLoginCookieAppearsOrGoes() throws Exception {
        ActivityController<MainWebActivity> ctl = startMainController(TestSupport.sampleConfig());
        WebView web = ctl.get().getWebView();
        CookieManager cookies = CookieManager.getInstance();
        // Cookies are set for the URL the app checks, UrlRouter.prefKeys.COOKIE_URL.
        String url = UrlRouter.prefKeys.COOKIE_URL;
        int reloads = shadowOf(web).getReloadInvocations();

        // Resume reloads only when the presence of LOGIN_JWT has changed since the last check:
        // when it first appears there is one reload, and a second resume with it still there adds
        // none.
        cookies.setCookie(url, "LOGIN_JWT=token");
        ctl.pause().resume();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        ctl.pause().resume();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // Swapping every cookie for an unrelated one counts as the login cookie going away: one
        // more reload, then none.
        cookies.removeAllCookies(null);
        cookies.setCookie(url, "other=1");
        ctl.pause().resume();
        assertEquals(reloads + 2, shadowOf(web).getReloadInvocations());
        ctl.pause().resume();
        assertEquals(reloads + 2, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void userAgentCarriesAppSuffixUnlessPageDataBlanksIt() throws Exception {
        MainWebActivity main = startMain(TestSupport.sampleConfig());
        // The app keeps the platform's mobile user agent and appends a space, VALUE_APP_UA, a
        // slash and the version 1.0.0.
        String ua = main.getWebView().getSettings().getUserAgentString();
        assertTrue(ua, ua.contains("Mobile"));
        assertTrue(ua, ua.endsWith(" " + UrlRouter.prefKeys.VALUE_APP_UA + "/1.0.0"));

        // A deep link with useragent=false goes through DelegatePresenter to SubWebActivity; the
        // url value is encoded so that its colon and slashes stay within one query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("sbscnbc://webview?useragent=false&url=" + Uri.encode(NEWS)));
        DelegatePresenter presenter = Robolectric.buildActivity(DelegatePresenter.class, link).setup().get();
        Intent open = shadowOf(presenter).getNextStartedActivity();
        assertEquals(SubWebActivity.class.getName(), open.getComponent().getClassName());
        SubWebActivity sub = Robolectric.buildActivity(SubWebActivity.class, open).setup().get();
        assertEquals(NEWS, shadowOf(sub.getWebView()).getLastLoadedUrl());
        // A fresh WebView has the platform default user agent, so equality shows that no app
        // suffix was added.
        String plain = new WebView(sub).getSettings().getUserAgentString();
        assertEquals(plain, sub.getWebView().getSettings().getUserAgentString());
    }

    // ---- helpers ----

    ActivityController<MainWebActivity> startMainController(String config) throws Exception {
        // Stopping first lets one test start a second main screen, as the dark mode test does,
        // without leaving two servers running.
        if (server != null) server.stop();
        // The config is served before the activity starts, so it is already there when the main
        // screen launches.
        server = TestSupport.serve(config);
        return TestSupport.startMain();
    }

    MainWebActivity startMain(String config) throws Exception {
        return startMainController(config).get();
    }

    static void idle() {
        // Runs every task queued on the main looper, for effects the code posts instead of
        // applying at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickTab(MainWebActivity main, int position) {
        // Clicks the tab's view rather than selecting the tab, so the bar's own listeners run,
        // including the reselect path.
        main.mainMenuBar.getTabAt(position).view.performClick();
    }

    static void clickTab(SubWebActivity sub, int position) {
        sub.subMenuBar.getTabAt(position).view.performClick();
    }

    static int color(View view) {
        // Expects a plain ColorDrawable background; any other drawable throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static AppWebClient.JsBridge bridge(WebView web) {
        // The shadow returns the object the app added under the JavaScript name inapp.
        return (AppWebClient.JsBridge) shadowOf(web).getJavascriptInterface("inapp");
    }

    /** A link tapped in the page: the web view asks its client whether to load it. */
    static boolean click(WebView web, String url) {
        // The client's answer is returned as it stands: true means the app handled the link
        // itself.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(url));
    }

    /** The page calls window.open(url): the web view asks its chrome client for a window, then starts loading in it. */
    static WebView openWindow(WebView web, String url) {
        // The message targets the main looper and carries the transport the chrome client fills
        // with the new web view.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        message.obj = transport;
        // onCreateWindow must return true to say that a window was made; idle lets the overlay's
        // fragment transaction run so that the new web view and its client exist.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        idle();
        WebView popup = transport.getWebView();
        // The new view's client is told that loading started, as the platform would do after
        // creating the window.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, url, null);
        idle();
        return popup;
    }

    static WebResourceRequest request(String url) {
        // A main-frame GET made by a user gesture with no redirect, as for a tapped link; only the
        // URL varies.
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
