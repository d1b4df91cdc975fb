/*
 * Turns a launching intent into the intent the app should act on. parse first lets
 * AppHelpers.route choose the spec. It then compares that spec with each LinkType's spec in turn
 * and builds the matching output: the main screen, a sub web screen with the link's data, the
 * settings screen, an ACTION_VIEW for an outside target, or a push action kept inside this app.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import app.core.AppHelpers;
import app.intent.SpecIntent;
import app.intent.SpecKey;
import app.nav.UrlRouter;
import app.nav.UrlRouter.LinkType;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SettingActivity;
import kr.co.raltalin.cnbc.app.SubWebActivity;

/**
 * Parses a launching intent: AppHelpers.route picks the spec from the data's scheme and host, and
 * the output is the intent that UrlRouter.handleResult starts or broadcasts for that spec.
 */
public final class Analytics {

    public static final String ACTION_PUSH = "kr.co.raltalin.cnbc.PUSH";

    public SpecIntent parse(Context context, Intent intent) {
        // route fills a new SpecIntent, and its spec field decides every branch below.
        SpecIntent result = new AppHelpers().route(context, intent, new SpecIntent());
        SpecKey spec = result.spec;
        Uri data = intent.getData();
        // Objects.equals accepts a null spec. A spec that matches no branch returns without this
        // method setting an output.
        if (Objects.equals(spec, LinkType.MAIN.spec)) {
            result.output = new Intent(context, MainWebActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (Objects.equals(spec, LinkType.WEBVIEW.spec) || Objects.equals(spec, LinkType.WEBVIEW_DIALOG.spec)) {
            // An open web screen shows a dialog link as an overlay; anywhere else it opens here.
            result.output = new Intent(context, SubWebActivity.class).setData(data);
        } else if (Objects.equals(spec, LinkType.SETTINGS.spec)) {
            result.output = new Intent(context, SettingActivity.class);
        } else if (Objects.equals(spec, LinkType.EXTERNAL_APP.spec)) {
            // sbscnbc://externalapp carries the target in its url parameter; kakaolink is the target.
            // Without a target there is nothing to open.
            String url = UrlRouter.isKakaoLink(data) ? null : data.getQueryParameter("url");
            // Example: a url parameter gives a view intent for that url. A kakao link gives a view
            // intent for the link itself. Anything else becomes UNKNOWN with no output.
            if (url == null && !UrlRouter.isKakaoLink(data)) {
                result.spec = SpecKey.UNKNOWN;
            } else {
                result.output = new Intent(Intent.ACTION_VIEW, url != null ? Uri.parse(url) : data);
            }
        } else if (Objects.equals(spec, LinkType.PUSH.spec)) {
            // setPackage limits who can receive the push action to components of this app's own
            // package.
            result.output = new Intent(ACTION_PUSH).setData(data).setPackage(context.getPackageName());
        }
        return result;
    }
}
