/*
 * Checks deep-link routing along two paths. In the first, a link is launched as the system would,
 * so the manifest picks DelegatePresenter, which hands the link on and finishes. In the second,
 * the link is sent as a new intent to a running MainWebActivity. Assertions read the app's launch
 * queue with getNextStartedActivity, which pops one intent, so a null afterward means nothing else
 * started. The rules test calls UrlRouter.analytics.parse directly and checks the spec key and
 * output intent for each link kind. Tests that need the main screen start an intro server and stop
 * it in finally.
 */
package kr.co.raltalin.cnbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.analytics.Analytics;
import app.intent.SpecIntent;
import app.intent.SpecKey;
import app.introserver.IntroServer;
import app.nav.UrlRouter;
import app.nav.UrlRouter.LinkType;
import app.ui.WebFragment;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SettingActivity;
import kr.co.raltalin.cnbc.app.SubWebActivity;
import kr.co.raltalin.cnbc.intent.DelegatePresenter;

/** Issue 8: sbscnbc:// and kakaolink:// links, through DelegatePresenter and an open web screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Sent through Uri.encode as the url query value, so its slashes stay inside one parameter
     * that the screens read back whole.
     */
    static final String NEWS = "https://portal.example/news/3";
    Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
    }

    // ---- jobs ----

    @Test
    public void webviewLinkOpensSubScreenLoadingItsUrl() {
        DelegatePresenter presenter = present("sbscnbc://webview?url=" + Uri.encode(NEWS));

        // The presenter finishes after handing off the link instead of staying on screen.
        assertTrue(presenter.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SubWebActivity.class.getName(), next.getComponent().getClassName());
        // Building the sub screen from the forwarded intent shows that the url reaches its web
        // view, not just the intent.
        SubWebActivity sub = Robolectric.buildActivity(SubWebActivity.class, next).setup().get();
        assertEquals(NEWS, shadowOf(sub.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void mainAndSettingsLinksOpenTheirScreens() {
        present("sbscnbc://main");
        assertEquals(MainWebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        present("sbscnbc://settings");
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void externalAppLinkViewsItsUrlAndNothingWithoutOne() {
        // Encoding keeps the tel: URI, colon included, as a single url value.
        present("sbscnbc://externalapp?url=" + Uri.encode("tel:0212345678"));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("tel:0212345678"), next.getData());

        // With no url parameter the presenter still finishes, but the queue stays empty.
        assertTrue(present("sbscnbc://externalapp").isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushLinkSendsPushBroadcast() {
        present("sbscnbc://push?id=5");

        // The most recent broadcast must be the push one, carrying the whole link, query included,
        // as its data.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Analytics.ACTION_PUSH, broadcast.getAction());
        assertEquals(Uri.parse("sbscnbc://push?id=5"), broadcast.getData());
        // A push link only broadcasts. No screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void kakaoLinkIsHandedToKakaoTalk() {
        // With activity checking on, a start that no activity resolves throws instead of being
        // queued, so the registrations below decide whether the hand-off can succeed.
        shadowOf(app).checkActivities(true);
        ComponentName kakao = new ComponentName("com.kakao.talk", "com.kakao.talk.activity.SchemeActivity");
        // Registers an activity with a VIEW and DEFAULT filter for the kakaolink scheme, so the
        // view intent the presenter starts resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(kakao);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("kakaolink");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(kakao, filter);

        presentExplicitly("kakaolink://send?appkey=1");

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("kakaolink://send?appkey=1"), next.getData());
    }

    @Test
    public void externalLinksToastWhenNoAppTakesThem() {
        // Nothing is registered this time. The test expects an empty queue and the not-found toast
        // in place of a start.
        shadowOf(app).checkActivities(true);
        presentExplicitly("kakaolink://send?appkey=1");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.label_kakaotalk_not_found), ShadowToast.getTextOfLatestToast());

        // An externalapp link whose tel: URI no app resolves shows a different not-found message.
        present("sbscnbc://externalapp?url=" + Uri.encode("tel:0212345678"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.label_not_found_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogLinkOpensSubScreenFromPresenterButAnOverlayOnAWebScreen() throws Exception {
        String dialogLink = "sbscnbc://webview?isDialog=true&url=" + Uri.encode(NEWS);
        DelegatePresenter presenter = present(dialogLink);
        assertTrue(presenter.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        SubWebActivity sub = Robolectric.buildActivity(SubWebActivity.class, next).setup().get();
        assertEquals(NEWS, shadowOf(sub.getWebView()).getLastLoadedUrl());

        // With the main screen running, the presenter path still starts a full SubWebActivity, but
        // a new intent to the main screen shows the page as a WebFragment overlay inside it.
        IntroServer server = TestSupport.serve(TestSupport.sampleConfig());
        try {
            ActivityController<MainWebActivity> main = TestSupport.startMain();
            present(dialogLink);
            assertEquals(SubWebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            main.newIntent(view(dialogLink));
            // Idling the main looper runs pending main-thread work, such as a fragment commit,
            // before the fragment lookup.
            shadowOf(Looper.getMainLooper()).idle();

            // The overlay is expected under tag "0", the same tag PermissionGateTest uses for the
            // first overlay.
            Fragment top = main.get().getSupportFragmentManager().findFragmentByTag("0");
            assertTrue(top instanceof WebFragment);
            assertEquals(NEWS, shadowOf(((WebFragment) top).webHelper.webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void linksReachingAnOpenWebScreenRouteTheSameWay() throws Exception {
        IntroServer server = TestSupport.serve(TestSupport.sampleConfig());
        try {
            ActivityController<MainWebActivity> main = TestSupport.startMain();
            // From here each link goes through the live main screen's new-intent path instead of
            // DelegatePresenter.
            main.newIntent(view("sbscnbc://settings"));
            assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            main.newIntent(view("sbscnbc://webview?url=" + Uri.encode(NEWS)));
            Intent sub = shadowOf(app).getNextStartedActivity();
            assertEquals(SubWebActivity.class.getName(), sub.getComponent().getClassName());
            // Only the forwarded intent's url value is checked here, not a loaded page.
            assertEquals(NEWS, sub.getData().getQueryParameter("url"));

            main.newIntent(view("sbscnbc://externalapp?url=" + Uri.encode("tel:0212345678")));
            assertEquals(Uri.parse("tel:0212345678"), shadowOf(app).getNextStartedActivity().getData());

            // An unknown host reaching the open screen starts nothing, which matches the null
            // output parse gives it.
            main.newIntent(view("sbscnbc://elsewhere"));
            assertNull(shadowOf(app).getNextStartedActivity());

            // A page that navigates to a kakaolink: the web view reports the page start.
            WebView webView = main.get().getWebView();
            // Calling the client's onPageStarted directly plays a page navigating to a kakaolink.
            // The test expects that URI to be started as a view intent from there.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, "kakaolink://send?appkey=1", null);
            assertEquals(Uri.parse("kakaolink://send?appkey=1"), shadowOf(app).getNextStartedActivity().getData());
        } finally {
            server.stop();
        }
    }

    // ---- rules ----

    @Test
    public void parserGivesSpecAndOutputForEachLinkKind() {
        SpecIntent main = parse("sbscnbc://main");
        assertEquals(LinkType.MAIN.spec, main.spec);
        assertEquals(MainWebActivity.class.getName(), main.output.getComponent().getClassName());

        SpecIntent webview = parse("sbscnbc://webview?url=" + Uri.encode(NEWS));
        assertEquals(LinkType.WEBVIEW.spec, webview.spec);
        assertEquals(SubWebActivity.class.getName(), webview.output.getComponent().getClassName());
        assertEquals(NEWS, webview.output.getData().getQueryParameter("url"));

        // isDialog=true switches the spec to WEBVIEW_DIALOG and keeps the same url parameter in
        // the output.
        SpecIntent dialog = parse("sbscnbc://webview?isDialog=true&url=" + Uri.encode(NEWS));
        assertEquals(LinkType.WEBVIEW_DIALOG.spec, dialog.spec);
        assertEquals(NEWS, dialog.output.getData().getQueryParameter("url"));

        SpecIntent settings = parse("sbscnbc://settings");
        assertEquals(LinkType.SETTINGS.spec, settings.spec);
        assertEquals(SettingActivity.class.getName(), settings.output.getComponent().getClassName());

        SpecIntent external = parse("sbscnbc://externalapp?url=" + Uri.encode("tel:0212345678"));
        assertEquals(LinkType.EXTERNAL_APP.spec, external.spec);
        assertEquals(Intent.ACTION_VIEW, external.output.getAction());
        assertEquals(Uri.parse("tel:0212345678"), external.output.getData());

        // kakaolink maps to EXTERNAL_APP with the whole link as the data, not a url parameter
        // taken from it.
        SpecIntent kakao = parse("kakaolink://send?url=x");
        assertEquals(LinkType.EXTERNAL_APP.spec, kakao.spec);
        assertEquals(Uri.parse("kakaolink://send?url=x"), kakao.output.getData());

        SpecIntent push = parse("sbscnbc://push");
        assertEquals(LinkType.PUSH.spec, push.spec);
        assertEquals(Analytics.ACTION_PUSH, push.output.getAction());
        // The push output is a broadcast restricted to this app's package, with ACTION_PUSH as its
        // action.
        assertEquals(app.getPackageName(), push.output.getPackage());

        // An unknown host gives SpecKey.UNKNOWN and no output intent at all.
        SpecIntent unknown = parse("sbscnbc://elsewhere");
        assertEquals(SpecKey.UNKNOWN, unknown.spec);
        assertNull(unknown.output);
    }

    // ---- helpers ----

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** Launches the link as the system does: the manifest filter picks DelegatePresenter. */
    private DelegatePresenter present(String link) {
        // BROWSABLE is added as a browser would add it, so only filters that accept browser
        // launches can match.
        Intent intent = view(link).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // Fails at once if the manifest resolves the link to any activity other than the
        // presenter.
        assertEquals(DelegatePresenter.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(DelegatePresenter.class, intent).setup().get();
    }

    /** kakaolink is KakaoTalk's scheme: the manifest leaves it alone, so only an explicit launch. */
    private DelegatePresenter presentExplicitly(String link) {
        Intent intent = view(link).addCategory(Intent.CATEGORY_BROWSABLE);
        // A null resolution proves no filter in the app claims the kakaolink scheme, so the
        // presenter has to be built directly.
        assertNull(app.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(DelegatePresenter.class, intent).setup().get();
    }

    private SpecIntent parse(String link) {
        // Parses with the application context alone. No activity is built or started.
        return UrlRouter.analytics.parse(app, view(link));
    }
}
