/*
 * Checks the rules the web screens rest on and the branches they take: URL classification from the
 * intro pattern lists, code-to-branch mapping, webview deep-link building, intent routing, and
 * what the main and sub screens do with links, tabs, back, dark mode, the menu status bridge and
 * the user agent. Screen tests borrow a WebScreensTest instance for starting main, clicking links
 * and tabs and idling the looper. Its stop runs after each test together with clearing
 * UrlRouter.introModel, the static config classifyUrl reads. openSub clicks a news link on main
 * and builds SubWebActivity from the intent main started, and assertView pops the next started
 * intent and checks its action and data.
 */
package kr.co.raltalin.cnbc;

import static kr.co.raltalin.cnbc.WebScreensTest.NEWS;
import static kr.co.raltalin.cnbc.WebScreensTest.SECTION;
import static kr.co.raltalin.cnbc.WebScreensTest.TODAY;
import static kr.co.raltalin.cnbc.WebScreensTest.click;
import static kr.co.raltalin.cnbc.WebScreensTest.clickTab;
import static kr.co.raltalin.cnbc.WebScreensTest.idle;
import static kr.co.raltalin.cnbc.WebScreensTest.openWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppHelpers;
import app.intent.SpecIntent;
import app.intent.SpecKey;
import app.nav.AppWebClient;
import app.nav.UrlRouter;
import app.nav.UrlRouter.LinkType;
import app.ui.WebFragment;
import app.util.UrlKind;
import app.webview.UserAgentUtil;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SettingActivity;
import kr.co.raltalin.cnbc.app.SubWebActivity;
import kr.co.raltalin.cnbc.model.IntroModel;
import kr.co.raltalin.library.web.IAWebView;

/** The rules and branches the web screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {
    /**
     * Used as a helper object, not run as a test: it supplies startMain and holds the server and
     * activity its stop tears down.
     */
    final WebScreensTest app = new WebScreensTest();
    final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void stop() {
        app.stop();
        // introModel is static and the first test sets it directly; clearing it keeps later tests
        // from seeing that config.
        UrlRouter.introModel = null;
    }

    @Test
    public void classifyUrlUsesTheIntroPatternLists() throws Exception {
        // Loads the sample config straight into the static model classifyUrl reads, without
        // starting any screen.
        UrlRouter.introModel = new ObjectMapper().readValue(TestSupport.sampleConfig(), IntroModel.class);
        AppWebClient client = new AppWebClient();
        // Codes under the sample config: 1 today page, 2 news, 3 popup host, 4 other https host, 5
        // non-web scheme, 6 plain http, 7 no scheme or null.
        assertEquals(1, client.classifyUrl(Uri.parse(TODAY)));
        assertEquals(2, client.classifyUrl(Uri.parse(NEWS)));
        assertEquals(3, client.classifyUrl(Uri.parse("https://popup.example/event.html")));
        assertEquals(4, client.classifyUrl(Uri.parse("https://other.example/")));
        assertEquals(5, client.classifyUrl(Uri.parse("tel:0212345678")));
        assertEquals(6, client.classifyUrl(Uri.parse("http://portal.example/about.html")));
        assertEquals(7, client.classifyUrl(Uri.parse("portal.example/news/1.html")));
        assertEquals(7, client.classifyUrl(null));

        // Without a model no pattern list matches, so even the news URL falls to 4.
        UrlRouter.introModel = null;
        AppWebClient bare = new AppWebClient();
        assertEquals(4, bare.classifyUrl(Uri.parse(NEWS)));
    }

    @Test
    public void urlKindMapsClassifyCodesToBranches() {
        // Codes 3 and 4 share branch 3, while 6 and 7 map to -1, no branch.
        assertEquals(0, UrlKind.fromCode(1));
        assertEquals(1, UrlKind.fromCode(2));
        assertEquals(3, UrlKind.fromCode(3));
        assertEquals(3, UrlKind.fromCode(4));
        assertEquals(4, UrlKind.fromCode(5));
        assertEquals(-1, UrlKind.fromCode(6));
        assertEquals(-1, UrlKind.fromCode(7));
    }

    @Test
    public void buildWebviewUriWrapsTheEncodedUrl() {
        String url = "https://portal.example/news/1.html?a=1&b=2";
        // The main variant adds /main to the path; both encode the target with Uri.encode and end
        // with an empty referer, so getQueryParameter gives back the original URL with its &
        // intact.
        assertEquals("sbscnbc://webview/main?useragent=true&isDialog=true&url=" + Uri.encode(url) + "&referer=",
                UrlRouter.buildWebviewUri(url, true));
        String sub = UrlRouter.buildWebviewUri(url, false);
        assertEquals("sbscnbc://webview?useragent=true&isDialog=true&url=" + Uri.encode(url) + "&referer=", sub);
        assertEquals(url, Uri.parse(sub).getQueryParameter("url"));
    }

    @Test
    public void routeMapsSchemeAndHostToSpec() {
        // For the app's own scheme the host picks the spec, isDialog=true on webview picks the
        // dialog variant and an unknown host gives UNKNOWN.
        assertEquals(LinkType.MAIN.spec, route("sbscnbc://main").spec);
        assertEquals(LinkType.PUSH.spec, route("sbscnbc://push?id=1").spec);
        assertEquals(LinkType.WEBVIEW.spec, route("sbscnbc://webview?url=x").spec);
        assertEquals(LinkType.WEBVIEW_DIALOG.spec, route("sbscnbc://webview?isDialog=true&url=x").spec);
        assertEquals(LinkType.EXTERNAL_APP.spec, route("sbscnbc://externalapp?url=tel%3A1").spec);
        assertEquals(LinkType.SETTINGS.spec, route("sbscnbc://settings/main").spec);
        assertEquals(SpecKey.UNKNOWN, route("sbscnbc://other").spec);
        // A foreign scheme counts as an external app link, while https with no host is UNKNOWN.
        assertEquals(LinkType.EXTERNAL_APP.spec, route("kakaolink://send?x=1").spec);
        assertEquals(SpecKey.UNKNOWN, route("https:///nohost").spec);

        // http and https links become webview links: route also rewrites the intent's data to the
        // built webview URI.
        for (String url : new String[] {NEWS, "http://portal.example/a.html"}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SpecIntent spec = new AppHelpers().route(context, intent, new SpecIntent());
            assertEquals(LinkType.WEBVIEW.spec, spec.spec);
            assertEquals(UrlRouter.buildWebviewUri(url, false), intent.getDataString());
        }

        // Other schemes such as ftp, and an intent with no data, keep the spec passed in as the
        // same object and leave the data unchanged.
        SpecIntent given = new SpecIntent();
        given.spec = LinkType.MAIN.spec;
        Intent ftp = new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://portal.example/f"));
        assertSame(LinkType.MAIN.spec, new AppHelpers().route(context, ftp, given).spec);
        assertEquals("ftp://portal.example/f", ftp.getDataString());
        assertSame(LinkType.MAIN.spec, new AppHelpers().route(context, new Intent(), given).spec);
    }

    @Test
    public void mainLinksToOtherSchemesGoToTheirApps() throws Exception {
        MainWebActivity main = app.startMain(TestSupport.sampleConfig());
        WebView web = main.getWebView();

        // tel links are handed to the system as ACTION_VIEW with the same URI.
        assertTrue(click(web, "tel:0212345678"));
        assertView(main, "tel:0212345678");

        // An intent: URL naming a video app's package becomes that app's own view scheme followed
        // by the v parameter.
        assertTrue(click(web, "intent://www.youtube.com/watch?v=abc123#Intent;scheme=https;package=com.google.android.youtube;end"));
        assertView(main, "vnd.youtube:abc123");

        assertTrue(click(web, "intent://send?x=1#Intent;scheme=kakaolink;package=com.kakao.talk;end"));
        assertView(main, "kakaolink://send?x=1");

        assertFalse(click(web, "intent://x#Intent;scheme=demo"));
        assertTrue(click(web, "intent://scan/#Intent;scheme=demo;end"));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("demo://scan/"), scan.getData());
        assertTrue(scan.hasCategory(Intent.CATEGORY_BROWSABLE));

        // The settings link may start more than one activity, so every started intent is drained
        // and one must target SettingActivity.
        click(web, "sbsbizcnbc://setting");
        boolean settings = false;
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            settings |= started.getComponent() != null
                    && SettingActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(settings);
    }

    @Test
    public void mainLinksForNewWindowsLeaveTheAppAndOtherAllowedPagesLoadInPlace() throws Exception {
        MainWebActivity main = app.startMain(TestSupport.sampleConfig());
        WebView web = main.getWebView();
        // Popup-host links leave the app in an ACTION_VIEW intent.
        assertTrue(click(web, "https://popup.example/event.html"));
        assertView(main, "https://popup.example/event.html");

        String about = "https://portal.example/about.html";
        // Another allowed portal page loads in place (false), starts nothing and leaves the tab
        // selection at 1.
        assertFalse(click(web, about));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, main.mainMenuBar.getSelectedTabPosition());
    }

    @Test
    public void subLinksLoadInPlaceOrLeaveTheApp() throws Exception {
        SubWebActivity sub = openSub(app.startMain(TestSupport.sampleConfig()));
        WebView web = sub.getWebView();
        // In the sub screen an allowed portal link loads in place and the screen stays open.
        assertFalse(click(web, "https://portal.example/news/2.html"));
        assertFalse(sub.isFinishing());
        assertNull(shadowOf(sub).getNextStartedActivity());

        // Other hosts and tel links leave the app.
        assertTrue(click(web, "https://other.example/"));
        assertView(sub, "https://other.example/");
        assertTrue(click(web, "tel:0212345678"));
        assertView(sub, "tel:0212345678");
    }

    @Test
    public void tabsUseDefaultsWhenTheIntroHasNoTabUrls() throws Exception {
        // Intro config with only a version and no tab URLs: the first load and tabs 0, 2 and 1
        // fall back to the default addresses shown.
        MainWebActivity main = app.startMain("{\"versions\":{\"android\":{\"version\":\"1.0.0\"}}}");
        WebView web = main.getWebView();
        assertEquals("https://news.example/", shadowOf(web).getLastLoadedUrl());
        clickTab(main, 0);
        assertEquals("https://news.example/sectionList.html", shadowOf(web).getLastLoadedUrl());
        clickTab(main, 2);
        assertEquals("https://news.example/programList.html", shadowOf(web).getLastLoadedUrl());
        clickTab(main, 1);
        assertEquals("https://news.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mainIgnoresSubResultsOtherThanHomeAndBackWithUrl() throws Exception {
        MainWebActivity main = app.startMain(TestSupport.sampleConfig());
        // Opens the sub screen, moves main to tab 0, then delivers code 1001 with no data or an
        // empty url, and a cancel; none moves the tab or loads another page.
        click(main.getWebView(), NEWS);
        Intent request = shadowOf(main).getNextStartedActivity();
        clickTab(main, 0);
        shadowOf(main).receiveResult(request, 1001, null);
        shadowOf(main).receiveResult(request, 1001, new Intent().putExtra("bundle-key-url", ""));
        shadowOf(main).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(0, main.mainMenuBar.getSelectedTabPosition());
        assertEquals(SECTION, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void subTitleShowsLoadingLabelThenPageTitle() throws Exception {
        SubWebActivity sub = openSub(app.startMain(TestSupport.sampleConfig()));
        WebView web = sub.getWebView();
        // The sub screen shows its title bar; while loading the label reads the loading string and
        // the sub label the host, and when finished the WebView title replaces the label while the
        // host stays.
        assertEquals(View.VISIBLE, sub.findViewById(R.id.web_title).getVisibility());
        TextView title = sub.findViewById(R.id.web_title_label);
        TextView host = sub.findViewById(R.id.web_title_label_sub);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, NEWS, null);
        assertEquals(sub.getString(R.string.label_loading), title.getText().toString());
        assertEquals("portal.example", host.getText().toString());
        String pageTitle = web.getTitle();
        client.onPageFinished(web, NEWS);
        assertEquals(pageTitle, title.getText().toString());
        assertEquals("portal.example", host.getText().toString());
    }

    @Test
    public void popupToOtherAllowedPageOpensUntitledOverlayThatSubBackPopsFirst() throws Exception {
        SubWebActivity sub = openSub(app.startMain(TestSupport.sampleConfig()));
        // Two history entries so going back would be possible; the checks below show back pops the
        // overlay first.
        shadowOf(sub.getWebView()).pushEntryToHistory(NEWS);
        shadowOf(sub.getWebView()).pushEntryToHistory("https://portal.example/news/2.html");
        // A popup to a plain allowed page opens overlay "0" without a title while the sub screen's
        // bar stays visible.
        openWindow(sub.getWebView(), "https://portal.example/about.html");
        WebFragment overlay = (WebFragment) sub.getSupportFragmentManager().findFragmentByTag("0");
        assertEquals("https://portal.example/about.html", shadowOf(overlay.webHelper.webView).getLastLoadedUrl());
        assertEquals(View.GONE, overlay.getView().findViewById(R.id.web_title).getVisibility());
        assertEquals(View.VISIBLE, sub.subMenuBar.getVisibility());

        // Tab 0 of the sub bar acts as back: it pops the overlay without going back in history or
        // finishing.
        clickTab(sub, 0);
        idle();
        assertEquals(0, sub.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, shadowOf(sub.getWebView()).getGoBackInvocations());
        assertFalse(sub.isFinishing());
    }

    @Test
    public void mainBackOnANonTabPageGoesBackInHistory() throws Exception {
        MainWebActivity main = app.startMain(TestSupport.sampleConfig());
        WebView web = main.getWebView();
        String about = "https://portal.example/about.html";
        // The current entry is the about page, not a tab page, so back goes back once instead of
        // showing the exit dialog.
        shadowOf(web).pushEntryToHistory(TODAY);
        shadowOf(web).pushEntryToHistory(about);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    @Test
    public void exitDialogCancelKeepsTheApp() throws Exception {
        MainWebActivity main = app.startMain(TestSupport.sampleConfig());
        // On the starting page back shows the exit dialog; its negative button closes it and keeps
        // the activity.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_exit_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void darkModeSetOnMainRecoloursWithoutReloadAndBackToLight() throws Exception {
        MainWebActivity main = app.startMain(TestSupport.sampleConfig());
        WebView web = main.getWebView();
        int reloads = shadowOf(web).getReloadInvocations();
        // Dark mode set through the page's bridge recolours the tab bar without a reload; setting
        // false returns the stored mode and the background and line colours to light.
        WebScreensTest.bridge(web).setDarkMode(true);
        idle();
        assertEquals(main.getColor(R.color.backgroundColorDark), WebScreensTest.color(main.mainMenuBarColor));
        assertEquals(reloads, shadowOf(web).getReloadInvocations());

        WebScreensTest.bridge(web).setDarkMode(false);
        idle();
        assertFalse(UrlRouter.isDarkMode(main));
        assertEquals(main.getColor(R.color.backgroundColorLight), WebScreensTest.color(main.mainMenuBarColor));
        assertEquals(main.getColor(R.color.lineColorLight), WebScreensTest.color(main.mainMenuBarLineColor));
        assertEquals(reloads, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void menuStatusOnlyTakesOpenedOrClosed() throws Exception {
        MainWebActivity main = app.startMain(TestSupport.sampleConfig());
        AppWebClient.JsBridge bridge = WebScreensTest.bridge(main.getWebView());
        // Only opened and closed change the state; other and empty leave it opened.
        bridge.setMainMenuStatus("opened");
        idle();
        assertTrue(main.getMenuOpened());
        bridge.setMainMenuStatus("other");
        bridge.setMainMenuStatus("");
        idle();
        assertTrue(main.getMenuOpened());
        bridge.setMainMenuStatus("closed");
        idle();
        assertFalse(main.getMenuOpened());
    }

    @Test
    public void finishedPageClosesTheMenuWhenTheLastFragmentIsNoWebPage() throws Exception {
        MainWebActivity main = app.startMain(TestSupport.sampleConfig());
        // A popup overlay with a plain non-web fragment added on top; when the main page finishes,
        // the open menu closes.
        openWindow(main.getWebView(), "https://popup.example/event.html");
        main.getSupportFragmentManager().beginTransaction().add(new Fragment(), "plain").commitNow();
        WebScreensTest.bridge(main.getWebView()).setMainMenuStatus("opened");
        idle();
        shadowOf(main.getWebView()).getWebViewClient().onPageFinished(main.getWebView(), TODAY);
        assertFalse(main.getMenuOpened());
    }

    @Test
    public void mobileUserAgentRewritesDesktopChrome() {
        IAWebView web = new IAWebView(context);
        String suffix = " sbscnbcApp/1.0.0";
        // A desktop Chrome string gets Mobile inserted before Safari, a mobile one stays as is,
        // and one without Chrome gets a fixed Chrome/56.0.2924.87 Mobile token; each ends with a
        // space, the given name and /1.0.0.
        web.getSettings().setUserAgentString("Mozilla/5.0 (X11) AppleWebKit/537.36 Chrome/120.0.0.0 Safari/537.36");
        assertEquals("Mozilla/5.0 (X11) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36" + suffix,
                UserAgentUtil.getMobileUserAgent(web, "sbscnbcApp"));
        web.getSettings().setUserAgentString("Mozilla/5.0 (Linux) Chrome/120.0.0.0 Mobile Safari/537.36");
        assertEquals("Mozilla/5.0 (Linux) Chrome/120.0.0.0 Mobile Safari/537.36" + suffix,
                UserAgentUtil.getMobileUserAgent(web, "sbscnbcApp"));
        web.getSettings().setUserAgentString("Mozilla/5.0 (Linux)");
        assertEquals("Mozilla/5.0 (Linux) Chrome/56.0.2924.87 Mobile" + suffix,
                UserAgentUtil.getMobileUserAgent(web, "sbscnbcApp"));
    }

    // ---- helpers ----

    SpecIntent route(String url) {
        // Routes an ACTION_VIEW intent for the URL with a fresh SpecIntent.
        return new AppHelpers().route(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new SpecIntent());
    }

    static SubWebActivity openSub(MainWebActivity main) {
        // Clicking a news link makes main start the sub screen, and that started intent builds it.
        click(main.getWebView(), NEWS);
        return Robolectric.buildActivity(SubWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void assertView(android.app.Activity activity, String data) {
        // Takes the next started intent, so each call consumes one launch.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(data, started.getDataString());
    }
}
