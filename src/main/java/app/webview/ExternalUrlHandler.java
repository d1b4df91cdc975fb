/*
 * Routes a URL that the WebView should not load itself to other apps. handleUrl sorts by scheme:
 * intent: URIs are parsed and passed to launchIntent, which opens the installed target package,
 * defers to listener, or falls back to the store page for a missing package. market: and Play
 * Store details links open directly, and anything else goes to any app through ACTION_VIEW via
 * openUrl. Every launch goes through startIntent, which owns the flag and error handling, and
 * handleUrl's return value tells the caller whether the URL was consumed.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.webkit.WebView;

import java.net.URISyntaxException;

import app.webapi.IntentCallback;
import weblistener.UrlHandler;

public final class ExternalUrlHandler implements UrlHandler {

    public final Context context;
    /**
     * When set, an installed target package is reported through onAppInstalled instead of being
     * launched.
     */
    public IntentCallback listener;

    public ExternalUrlHandler(Context context) {

        this.context = context;
    }

    @Override
    public boolean handleUrl(WebView webView, Uri uri) {

        // Lets the ActivityNotFoundException handler tell a plain URL launch apart from an intent
        // or store launch.
        boolean openingUrl = false;
        try {
            String scheme = uri.getScheme();

            if(scheme.equals("intent")) {
                int flags = Intent.URI_INTENT_SCHEME ;
                Intent intent = Intent.parseUri(uri.toString(), flags);
                // Component and selector are cleared and BROWSABLE is added, so the parsed intent
                // can only resolve to activities that accept browsable links, not to a component
                // named inside the URI.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                launchIntent(intent, uri);
                return true;

            } else if ( scheme.equals("market") || isPlayStoreUrl(uri)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startIntent(intent);
                return true;

            } else {
                openingUrl = true;
                openUrl(uri);
                return true;
            }
        } catch (ActivityNotFoundException e) {
            // 일반 URL을 여는 중이었다면 처리된 것으로 본다
            return openingUrl;
        } catch (URISyntaxException | UnsupportedOperationException e) {
            // A malformed intent: URI returns false, leaving the URL unconsumed.
            return false;
        }
    }

    public void launchIntent(Intent intent, Uri uri) {
        // count becomes 1 only if the package manager knows the intent's package; any lookup
        // failure leaves it 0, so a null package reaches the pkg == null branch.
        int count = 0;
        String pkg = intent.getPackage();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
            if(packageInfo != null){
                count = 1;
            }
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
        }

        if(count != 0) { // 있음
            if(listener != null){
                listener.onAppInstalled();
            } else { // 다른 앱 실행
                Intent launchIntent = null;
                try{
                    String packageName = intent.getPackage();
                    Uri data = intent.getData();
                    // Only the launcher's component is kept; a fresh ACTION_VIEW intent carries it
                    // with the original data. If the package has no launcher activity, the null
                    // result makes getComponent throw, launchIntent is never reassigned, and the
                    // original intent is started instead.
                    launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    ComponentName component = launchIntent.getComponent();
                    launchIntent = new Intent(Intent.ACTION_VIEW);
                    launchIntent.setPackage(packageName);
                    launchIntent.setComponent(component);
                    launchIntent.setData(data);
                } catch (NullPointerException e) {
                }
                startIntent(launchIntent != null ? launchIntent : intent);
            }
        } else if (pkg == null) { // 패키지 지정 없음: intent 그대로 실행
            startIntent(intent);
        } else {    // 없음
            Uri marketUri = Uri.parse("market://details?id=" + pkg);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startIntent(marketIntent);
        }
    }

    public void openUrl(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // about:blank은 외부 앱으로 열지 않음
        if (uri != null && uri.toString().equals("about:blank")) {
            return;
        }

        startIntent(intent);
    }

    public void startIntent(Intent intent) {

        try {
            // The flag is added only on releases after Android 9 (P).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            context.startActivity(intent);

        } catch (AndroidRuntimeException e) {
            // Swallows AndroidRuntimeException, such as a non-Activity context starting without
            // FLAG_ACTIVITY_NEW_TASK. ActivityNotFoundException extends RuntimeException directly,
            // so it still propagates to handleUrl's catch.
            LockUtil.synchronizeLock();
        }
    }

    public static boolean isPlayStoreUrl(Uri uri) {

        // Play Store app details URL with an app id
        try {
            String host = uri.getHost();
            String path = uri.getPath();
            String appId = uri.getQueryParameter("id");

            if (host.equals("play.google.com") && path.equals("/store/apps/details") && !TextUtils.isEmpty(appId)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
