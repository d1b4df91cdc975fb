/*
 * Builds a mobile user agent for a web view. The settings' default string is kept if it already
 * has a Chrome Mobile token; otherwise Mobile is inserted after the Chrome token, or a fixed
 * Chrome Mobile token is appended. A space, suffix, a slash and the app's versionName are then
 * added. Null is returned when the settings or their user agent string are missing.
 */
package app.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.raltalin.library.web.IAWebView;

public final class UserAgentUtil {

    // 데스크톱 Chrome UA를 모바일 UA로 바꾸고 "suffix/앱버전"을 덧붙인다
    public static String getMobileUserAgent(IAWebView webView, String suffix) {
        String userAgent = null;
        WebSettings webSettings = webView.getSettings();
        String ua;
        if (webSettings != null) {
            String original = webSettings.getUserAgentString();
            if (!TextUtils.isEmpty(original)) {
                ua = original;
                // Matches text such as Chrome/1.2 Mobile; a match means the string is already
                // mobile and is kept as is.
                Pattern mobilePattern = Pattern.compile("Chrome\\/[.0-9]* Mobile");
                Matcher m = mobilePattern.matcher(original);
                if (!m.find()) {
                    // The negative lookahead accepts a Chrome token whose following space is not
                    // followed by Mobile.
                    Pattern desktopPattern = Pattern.compile("Chrome\\/[.0-9]* (?!Mobile)");
                    m = desktopPattern.matcher(original);
                    if (m.find()) {
                        int index = m.start();
                        int end = m.end();
                        String front = original.substring(0, index);
                        String chrome = original.substring(index, end);
                        String substring = original.substring(index);
                        // index is now relative to the Chrome token. Example: for "X Chrome/1.2
                        // Safari", front is "X ", chrome is "Chrome/1.2 ", the space sits at 10,
                        // back is original from 12, " Safari", and ua becomes "X Chrome/1.2 Mobile
                        // Safari".
                        index = substring.indexOf(" ");
                        String back;
                        if (index > 0) {
                            back = original.substring(index + front.length());
                            ua = front + chrome + "Mobile" + back;
                        } else {
                            ua = front + chrome + "Mobile";
                        }
                    } else {
                        // No Chrome token at all, so a fixed Chrome Mobile token is appended.
                        ua = original + " Chrome/56.0.2924.87 Mobile";
                    }
                }

                String version = null;
                try {
                    Context context = webView.getContext();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    version = packageInfo.versionName;
                } catch (Exception e) {
                    // If the version lookup fails, version stays null and the result ends in
                    // suffix/null.
                    LockUtil.synchronizeLock();
                }
                ua += " " + suffix + "/" + version;

                userAgent = ua;
            }
        }

        return userAgent;
    }

}
