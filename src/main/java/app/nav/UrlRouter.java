/*
 * Static routing helpers for a WebActivity-based app: preference flags, dispatch of resolved
 * SpecIntent results, and opening URLs as stacked WebFragments. handleResult broadcasts push
 * specs, sends dialog web view specs to openUrl, and starts an activity for the rest, showing a
 * toast when no app matches. openUrl compares a URL with the today page from the shared
 * introModel, clearing the back stack on a match, routing kakaolink URIs to the activity, and
 * otherwise adding a fragment built from buildWebviewUri.
 */
package app.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import app.analytics.Analytics;
import app.intent.SpecIntent;
import app.intent.SpecKey;
import app.logging.Logger;
import app.prefs.PrefKeys;
import app.ui.WebFragment;
import app.webview.BrowserController;
import kr.co.raltalin.cnbc.R;
import kr.co.raltalin.cnbc.app.WebActivity;
import kr.co.raltalin.cnbc.model.IntroModel;
import kr.co.raltalin.cnbc.model.MainTabUrls;
import logging.ErrorLogger;

public final class UrlRouter {

    public static final String[] SCHEMES = { "sbscnbc", "https", "http", "kakaolink" };

    public static final Analytics analytics = new Analytics();

    public static final Logger logger = new Logger();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the preferences file name, the flag keys, and the permission request code used by the
     * permission requests in this package.
     */
    public static final PrefKeys prefKeys = new PrefKeys();

    /**
     * Shared mutable state: openUrl reads its today URL from it, and PermissionClickListener sets
     * it to null before rerunning the startup flow.
     */
    public static IntroModel introModel;

    public static boolean isDarkMode(Context context) {
        PrefKeys keys = prefKeys;
        // A flag that was never written reads as false.
        SharedPreferences sp = context.getSharedPreferences(keys.prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(keys.darkModeKey, false);
    }

    /**
     * Reads the intro flag, which stays false until setIntroDone has stored true.
     */
    public static boolean isIntroDone(Context context) {
        PrefKeys keys = prefKeys;
        SharedPreferences sp = context.getSharedPreferences(keys.prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(keys.INTRO_DONE_KEY, false);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * isIntroDone sees true immediately; failures are logged, not thrown.
     */
    public static void setIntroDone(Context context) {
        PrefKeys keys = prefKeys;
        SharedPreferences sp = context.getSharedPreferences(keys.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.putBoolean(keys.INTRO_DONE_KEY, true);
            editor.apply();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Does nothing for a null or finishing activity, or a null or UNKNOWN spec. PUSH is checked
     * first and broadcast, then WEBVIEW_DIALOG opens in-app on a web screen, and everything else
     * starts an activity.
     */
    public static void handleResult(Activity activity, SpecIntent spec) {
        if (activity != null && !activity.isFinishing()) {
            // An unrecognised spec does nothing at all, not even a toast.
            if (spec.spec != null && !Objects.equals(spec.spec, SpecKey.UNKNOWN)) {
                if (Objects.equals(spec.spec, LinkType.PUSH.spec)) {
                    // Broadcast failures are logged and swallowed; push specs never fall through
                    // to startActivity.
                    try {
                        activity.sendBroadcast(spec.output);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    return;
                }
                // Outside a WebActivity a dialog spec is not handled here and falls through to
                // startActivity.
                if (Objects.equals(spec.spec, LinkType.WEBVIEW_DIALOG.spec) && activity instanceof WebActivity) {
                    Intent intent = spec.output;
                    String url = null;
                    if (intent != null) {
                        Uri data = intent.getData();
                        if (data != null) {
                            // The target page comes from the url query parameter; when it is
                            // absent, openUrl adds no fragment.
                            url = data.getQueryParameter("url");
                        }
                    }
                    openUrl(activity, url, false);
                    return;
                }
                // ActivityNotFoundException is kept so it can be logged and the user told that no
                // app matched; any other failure is only logged.
                ActivityNotFoundException notFound;
                try {
                    activity.startActivity(spec.output);
                    return;
                } catch (ActivityNotFoundException e) {
                    notFound = e;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
                ErrorLogger.log(notFound);
                Intent intent = spec.output;
                // The toast text depends on whether the intent data uses the kakaolink scheme.
                Toast.makeText(activity, isKakaoLink(intent != null ? intent.getData() : null) ? R.string.label_kakaotalk_not_found : R.string.label_not_found_app, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String buildWebviewUri(String url, boolean fromMain) {
        String result = "";
        try {
            StringBuilder buildWebview = new StringBuilder("sbscnbc://webview");
            String extra = fromMain ? "/main" : "";
            StringBuilder append = buildWebview.append(extra).append("?useragent=true&isDialog=true&url=").append(Uri.encode(url)).append("&referer=")
                    .append(TextUtils.isEmpty(null) ? "" : (Object) Uri.parse(null));
            result = append.toString();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return result;
    }

    /**
     * Only acts inside a WebActivity; showTitle true adds the fragment without animation, and
     * false slides it in from the bottom.
     */
    public static void openUrl(Activity activity, String url, boolean showTitle) {
        if (activity != null && (activity instanceof WebActivity)) {
            String path = null;
            Uri uri;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                ErrorLogger.log(e);
                uri = null;
            }
            WebActivity act = (WebActivity)activity;
            BrowserController helper = act.getWebHelper();
            boolean isToday;
            if (helper != null) {
                // Without an intro model or its today URL, the fixed portal address is used as the
                // main page.
                IntroModel model = introModel;
                MainTabUrls mainTabUrls;
                String today;
                if (model == null || (mainTabUrls = model.getMainTabUrls()) == null
                        || (today = mainTabUrls.getToday()) == null) {
                    today = "https://portal.example/";
                }
                String scheme = uri != null ? uri.getScheme() : null;
                String host = uri != null ? uri.getHost() : null;
                String uriPath;
                boolean isRoot = uri != null
                        && (uriPath = uri.getPath()) != null
                        && uriPath.equals("/");
                // A root path compares as empty, and so does a root base path below
                if (isRoot) {
                    path = "";
                } else if (uri != null) {
                    path = uri.getPath();
                }
                Uri base = Uri.parse(today);
                // The today URL must have a scheme, a host and a path, or requireNonNull throws
                // NullPointerException, which is not caught here.
                String baseScheme = Objects.requireNonNull(base.getScheme());
                String baseHost = Objects.requireNonNull(base.getHost());
                String basePath = "/".equals(base.getPath()) ? "" : Objects.requireNonNull(base.getPath());
                isToday = scheme != null && scheme.equals(baseScheme)
                        && host != null && host.equals(baseHost)
                        && path != null && path.equals(basePath);
            } else {
                isToday = false;
            }

            // Opening the main page again pops every fragment on the back stack
            if (isToday) {
                if (!activity.isFinishing()) {
                    FragmentManager fm = act.getSupportFragmentManager();
                    // Each popBackStack call queues one pop, so count calls empty the whole back
                    // stack.
                    int count = fm.getBackStackEntryCount();
                    if (count >= 1) {
                        for (int i = 0; i < count; i++) {
                            fm.popBackStack();
                        }
                    }
                }
                // The main page adds no fragment and leaves the browser helper unpaused.
                return;
            }
            // kakaolink URIs go to the activity's handleIntent as intent data; a null uri from a
            // failed parse does not count as kakaolink.
            if (isKakaoLink(uri)) {
                try {
                    act.handleIntent(new Intent().setData(uri));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                return;
            }
            FragmentManager fm = act.getSupportFragmentManager();

            FragmentTransaction transaction = fm.beginTransaction();

            WebFragment fragment = new WebFragment();
            fragment.showTitle = !showTitle;

            // A null url returns here without adding a fragment.
            if (url == null) {
                return;
            }

            String webviewUri = buildWebviewUri(url, false);
            if (!TextUtils.isEmpty(webviewUri)) {
                Bundle bundle = fragment.arguments;
                bundle.putString("uri_information", webviewUri);
                fragment.setArguments(bundle);
            }

            // The tag is the back stack size before adding, so the first fragment is tagged 0 and
            // the next 1; the same tag names the back stack entry.
            int count = fm.getBackStackEntryCount();
            String tag = String.valueOf(count < 0 ? 0 : count);
            if (showTitle) {
                transaction.setCustomAnimations(0, 0, 0, 0);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, 0, 0);
            }

            // The fragment is added into the web_content_add container.
            transaction.add(R.id.web_content_add, fragment, tag);
            // This throws when the transaction does not allow back stack entries.
            transaction.addToBackStack(tag);
            // This does not permit state loss.
            transaction.commit();
            // The activity's browser helper is paused only after a fragment has been committed
            // over it.
            if (helper != null) {
                helper.onPause();
            }
        }
    }

    /**
     * Matches the scheme kakaolink exactly and case-sensitively; a null uri or scheme gives false.
     */
    public static boolean isKakaoLink(Uri data) {
        return (data != null && data.getScheme() != null && data.getScheme().equals("kakaolink")) ? true : false;
    }

    /**
     * Each constant wraps a SpecKey built from a name and spec string; handleResult compares a
     * result's spec with PUSH and WEBVIEW_DIALOG through Objects.equals.
     */
    public enum LinkType {
        MAIN(new SpecKey("{\"name\":MAIN\", \"spec\":\"sbscnbc://webview/main?url=" + Uri.encode("http://mobile.example/new_mobile/mobile_index.html") + "&useragent=true&referer=\"}")),
        PUSH(new SpecKey("{\"name\":\"PUSH\", \"spec\":\"sbscnbc://push\"}")),
        WEBVIEW(new SpecKey("{\"name\":\"WEBVIEW\", \"spec\":\"sbscnbc://webview\"}")),
        WEBVIEW_DIALOG(new SpecKey("{\"name\":\"WEBVIEW_DIALOG\", \"spec\":\"sbscnbc://webview?isDialog=true\"}")),
        EXTERNAL_APP(new SpecKey("{\"name\":\"EXTERNAL_APP\", \"spec\":\"sbscnbc://externalapp\"}")),
        SETTINGS(new SpecKey("{\"name\":\"SETTINGS\", \"spec\":\"sbscnbc://settings/main\"}"));

        public final SpecKey spec;

        LinkType(SpecKey spec) {
            this.spec = spec;
        }
    }
}
