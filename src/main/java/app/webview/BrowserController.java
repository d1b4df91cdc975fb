/*
 * Owns one IAWebView for a screen: attachViews finds or creates the view, configureWebView sets
 * its user agent, cookies and window support and wires in the nested forwarding listeners, and
 * loadInitialUrl picks an http(s) URL and optional referer from the intent or saved state and
 * loads it. The nested listeners each hold this controller and read its replaceable fields, such
 * as pageListener and the two URL handlers, when an event arrives, so those fields can be set or
 * cleared after wiring. Host lifecycle calls map onto the view: onResume and onPause resume and
 * pause it and its timers, onActivityResult routes file-chooser results, and destroy releases
 * views, listeners and the activity reference. showCustomView and exitFullscreen move a fullscreen
 * view into and out of the custom view container, restoring orientation through the shared
 * FullscreenState.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import compat.CookieCompat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Pattern;

import kr.co.raltalin.library.web.IAWebView;
import weblistener.JsResultListener;
import weblistener.PageLoadListener;
import weblistener.ProgressChangeListener;
import weblistener.ShowCustomViewListener;
import weblistener.UrlHandler;
import weblistener.WindowListener;

public class BrowserController {

    /**
     * Each listener keeps a reference back to this controller; configureWebView hands them to the
     * web view, and they forward to fields that may be set later.
     */
    public final WindowEventListener windowListener = new WindowEventListener(this);
    public final WebViewEventListener webViewListener = new WebViewEventListener(this);
    public final ProgressListener progressListener = new ProgressListener(this);
    public final CustomViewListener customViewListener = new CustomViewListener(this);
    public final PrimaryUrlListener urlListener = new PrimaryUrlListener(this);
    public final SecondaryUrlListener secondaryUrlHandler = new SecondaryUrlListener(this);
    public final JsDialogListener jsDialogListener = new JsDialogListener(this);
    /**
     * Remembers the current fullscreen view, its callback, its container and the orientation to
     * restore; showCustomView fills it, and exitFullscreen and destroy reset it.
     */
    public final FullscreenState fullscreenHolder = new FullscreenState();
    public final FileDownloadListener downloadHandler = new FileDownloadListener();
    /**
     * Bound to the main looper; destroy removes every pending callback and message on it.
     */
    public final Handler handler;
    /**
     * When true, the next onResume reloads the page; an activity result clears it so that one
     * resume skips the reload, after which onResume sets it again while active is true.
     */
    public boolean needsReload;
    public boolean active;
    /**
     * Must stay non-null, because configureWebView, onActivityResult and destroy use it without a
     * null check.
     */
    public FileChooserHandler fileChooserDelegate = new DefaultFileChooserHandler();
    public PageLoadListener pageListener;
    public UrlHandler primaryUrlListener;
    public UrlHandler secondaryUrlListener;
    /**
     * ClientDelegate reads this on each popup load; while it is null, those loads are dropped.
     */
    public UrlLoadingWebViewClient.UrlCallback popupUrlCallback;
    public WebViewFactory webViewFactory;
    public String userAgent;
    public IAWebView webView;
    public FrameLayout customViewContainer;
    public ProgressBar progressBar;
    /**
     * Always empty, so the default user agent gets nothing appended.
     */
    public final String defaultUserAgentSuffix = "";
    /**
     * A value of 0 skips the lookup in attachViews; the same holds for customViewContainerId and
     * progressBarId, while containerId is always looked up.
     */
    public int webViewId;
    public int customViewContainerId;
    public int progressBarId;
    public int containerId;
    /**
     * Held weakly so the controller does not keep the activity alive; getActivity returns null
     * once it is collected or cleared.
     */
    public WeakReference<Activity> activityRef;

    public BrowserController() {
        new HashMap<>();
        // needsReload and active both start true, so the first onResume reloads whatever page is
        // loaded.
        this.handler = new Handler(Looper.getMainLooper());
        needsReload = true;
        active = true;
        userAgent = "";
    }

    /**
     * If no web view is found by id and containerId matches no ViewGroup, parent itself must be a
     * ViewGroup, because the new web view is added to it directly.
     */
    public final void attachViews(View parent) {
        IAWebView wv = this.webViewId == 0 ? null : (IAWebView) parent.findViewById(this.webViewId);

        if (wv != null) {
            this.webView = wv;
        } else {
            // A factory, when set, decides which web view subclass is built; otherwise a plain
            // IAWebView is created with the parent's context.
            if (this.webViewFactory != null) {
                wv = this.webViewFactory.createWebView(parent.getContext());
            } else {
                wv = new IAWebView(parent.getContext());
            }

            this.webView = wv;
            ViewGroup viewGroup = (ViewGroup) parent.findViewById(this.containerId);
            if (viewGroup == null) {
                viewGroup = (ViewGroup) parent;
            }

            viewGroup.addView(wv);

            if (this.webView == null) {
                this.webView = wv;
            }
        }

        // The container and progress bar are only replaced when found, so values set earlier
        // survive a failed lookup.
        FrameLayout fl = this.customViewContainerId == 0 ? null : (FrameLayout) parent.findViewById(this.customViewContainerId);

        if (fl != null) {
            this.customViewContainer = fl;
        }

        ProgressBar pb = this.progressBarId == 0 ? null : (ProgressBar) parent.findViewById(this.progressBarId);

        if (pb != null) {
            this.progressBar = pb;
        }

    }

    /**
     * Returns false only for a null view; otherwise it applies settings and listeners and returns
     * true. It reads getActivity at call time, so activityRef should be set first, or the file
     * chooser and download handler get a null activity.
     */
    public boolean configureWebView(IAWebView webView, WebViewEventListener pageListener) {
        if (webView == null) {
            return false;
        } else {
            if (webView.getSettings() != null) {
                WebSettings ws = webView.getSettings();
                if (ws != null) {
                    String uaString;
                    // An explicit userAgent wins; otherwise the default string plus the suffix is
                    // used, but only when the pattern finds a match in it. With no match, uaString
                    // stays empty, and the check below leaves the WebView's own user agent
                    // untouched.
                    if (TextUtils.isEmpty(this.userAgent)) {
                        String defaultUa = ws.getUserAgentString();
                        String pattern = "/.+?[/\\s][\\d.]+/g";
                        Pattern p = Pattern.compile(pattern);
                        uaString = "";
                        if (p.matcher(defaultUa).find()) {
                            StringBuilder sb = new StringBuilder(defaultUa);
                            String suffix = this.defaultUserAgentSuffix;
                            if (TextUtils.isEmpty(suffix)) {
                                suffix = "";
                            }

                            sb.append(suffix);
                            uaString = sb.toString();
                        }
                    } else {
                        uaString = this.userAgent;
                    }

                    if (!TextUtils.isEmpty(uaString)) {
                        ws.setUserAgentString(uaString);
                    }
                }
            }

            // Cookie setup through CookieCompat runs only on API 21 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieCompat.configure(CookieManager.getInstance(), webView);
            }

            WebSettings ws = webView.getSettings();
            // Pages may open windows without a user gesture, and multiple-window support is on, so
            // new-window requests go to the chrome client instead of replacing the current page.
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setSupportMultipleWindows(true);

            webView.chromeClient.windowListener = windowListener;
            webView.setPageLoadListener(pageListener);
            webView.setProgressListener(progressListener);

            // The client gets the forwarding wrappers rather than the handlers themselves, so this
            // controller's primaryUrlListener and secondaryUrlListener can change later without
            // rewiring.
            BrowserWebViewClient client = webView.webViewClient;
            client.primaryUrlListener = urlListener;
            client.secondaryUrlListener = secondaryUrlHandler;

            webView.setShowCustomViewListener(customViewListener);

            // The current activity is copied into the file chooser and download handler here, so a
            // later change of activity needs another configure call.
            FileChooserHandler fch = fileChooserDelegate;
            fch.activity = this.getActivity();
            webView.setOpenFileChooser(fch);

            FileDownloadListener fdl = downloadHandler;
            fdl.activity = this.getActivity();
            webView.setDownloadListener(fdl);

            webView.setJsResultListener(jsDialogListener);

            return true;
        }
    }

    /**
     * Returns true when history had a page to go back to, so the caller can consume the back
     * press; false leaves the back press to the caller.
     */
    public boolean goBack() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Code 3000 only clears needsReload, so the following onResume does not reload the page; other
     * codes are ignored.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 3000) {
            if (needsReload) {
                needsReload = false;
            }
        } else if (requestCode == 3002 || requestCode == 3001) {
            if (needsReload) {
                needsReload = false;
            }

            // 3001 and 3002 are the file chooser's two request codes
            fileChooserDelegate.onFileChooserResult(requestCode == 3002, resultCode, intent);
        }

    }

    /**
     * Afterwards webView, customViewContainer and activityRef are null, so onResume, onPause and
     * goBack do nothing for the view.
     */
    public void destroy() {
        this.handler.removeCallbacksAndMessages(null);
        this.fullscreenHolder.reset();
        this.downloadHandler.activity = null;
        fileChooserDelegate.fragment = null;
        fileChooserDelegate.activity = null;
        this.webViewFactory = null;
        this.pageListener = null;
        this.primaryUrlListener = null;
        this.secondaryUrlListener = null;
        this.popupUrlCallback = null;
        if (this.webView != null) {
            this.webView.destroy();
        }
        this.webView = null;
        if (this.customViewContainer != null) {
            if (this.customViewContainer.getChildCount() > 0) {
                this.customViewContainer.removeAllViews();
            }
            this.customViewContainer = null;
        }

        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Each WebView call is caught on its own, so a failure in onResume still lets resumeTimers
     * run.
     */
    public void onResume() {
        if (this.webView != null) {
            try {
                this.webView.onResume();
            } catch (Exception e) {
                LockUtil.synchronizeLock();
            }

            try {
                this.webView.resumeTimers();
            } catch (Exception e) {
                LockUtil.synchronizeLock();
            }

            // If active is false and the flag has been cleared, later resumes keep skipping the
            // reload until needsReload is set again.
            if (this.needsReload) {
                this.webView.reload();
            } else if (this.active) {
                this.needsReload = true;
            }
        }

    }

    /**
     * pauseTimers runs only if onPause succeeds; it pauses timers for every WebView in the
     * process, not just this one.
     */
    public final void onPause() {
        if (this.webView != null) {
            try {
                this.webView.onPause();
                try {
                    this.webView.pauseTimers();
                } catch (Exception e) {
                    LockUtil.synchronizeLock();
                }
            } catch (Exception e) {
                LockUtil.synchronizeLock();
            }
        }

    }

    /**
     * Negative values are drawn as 0, and any value of 100 or more hides the bar: -5 shows an
     * empty bar and 100 hides it. An indeterminate bar keeps animating, and only its visibility is
     * toggled.
     */
    public final void setProgress(int progress) {
        if (this.progressBar != null) {
            if (!this.progressBar.isIndeterminate()) {
                this.progressBar.setProgress(progress >= 0 ? progress : 0);
            }

            this.progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * The state is recorded even when the container or view is null, so exitFullscreen can still
     * call the callback. The activity's current orientation is saved before it is unlocked, so
     * exitFullscreen can put it back.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        this.fullscreenHolder.container = this.customViewContainer;
        this.fullscreenHolder.customView = view;
        this.fullscreenHolder.customViewCallback = callback;
        if (this.customViewContainer != null && view != null) {
            if (this.customViewContainer.getVisibility() != View.VISIBLE) {
                this.customViewContainer.setVisibility(View.VISIBLE);
            }

            this.customViewContainer.addView(this.fullscreenHolder.customView);
            if (this.customViewContainer.getContext() instanceof Activity) {
                Activity activity = (Activity) this.customViewContainer.getContext();
                this.fullscreenHolder.originalOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

        }
    }

    /**
     * The steps run in order: tell the page the view is hidden, empty and hide the container,
     * restore the orientation, then clear the state. The saved orientation is restored only when
     * it is -1 (unspecified) or higher.
     */
    public void exitFullscreen() {
        FullscreenState fsh = this.fullscreenHolder;
        if (fsh.customViewCallback != null) {
            fsh.customViewCallback.onCustomViewHidden();
        }

        ViewGroup vg = fsh.container;
        if (vg != null) {
            if (vg.getChildCount() > 0) {
                vg.removeAllViews();
            }

            if (vg.getVisibility() == View.VISIBLE) {
                vg.setVisibility(View.GONE);
            }

            if (fsh.originalOrientation >= -1 && vg.getContext() instanceof Activity) {
                ((Activity) vg.getContext()).setRequestedOrientation(fsh.originalOrientation);
            }
        }

        fsh.reset();
    }

    public static boolean isHttpUrl(String url) {
        return URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url);
    }

    /**
     * url and referer each fall back to the saved bundle on their own when the intent value is not
     * http(s); an intent with an https url but no referer takes its referer from the bundle.
     * Nothing loads when the final url is not http(s).
     */
    public final void loadInitialUrl(Uri intentData, Bundle savedInstanceState) {
        String url = null;
        String refererUrl = null;

        if (intentData != null) {
            url = intentData.getQueryParameter("url");
            refererUrl = intentData.getQueryParameter("referer");
        }

        if (!isHttpUrl(url) && savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        }

        if (!isHttpUrl(refererUrl) && savedInstanceState != null) {
            refererUrl = savedInstanceState.getString("referer");
        }

        if (isHttpUrl(url)) {
            if (this.webView != null) {
                // The web view is configured right before loading, so the listeners are in place
                // for the first page events.
                this.configureWebView(this.webView, this.webViewListener);
            }

            if (this.webView != null) {
                if (isHttpUrl(refererUrl)) {
                    IAWebView wv = this.webView;
                    try {
                        if (TextUtils.isEmpty(refererUrl)) {
                            wv.loadUrl(url);
                        } else {
                            // The referer is sent as an extra request header on the load.
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Referer", refererUrl);
                            wv.loadUrl(url, headers);
                        }
                    } catch (Exception e) {
                        LockUtil.synchronizeLock();
                    }
                } else {
                    this.webView.loadUrl(url);
                }
            }
        }

    }

    public final Activity getActivity() {
        return this.activityRef == null ? null : this.activityRef.get();
    }

    public FileChooserHandler createFileChooser() {
        return null;
    }

    /**
     * The web view only receives the new handler in configureWebView, while onActivityResult
     * already routes results to it.
     */
    public void setFileChooser(FileChooserHandler fileChooser) {
        fileChooserDelegate = fileChooser;
    }

    // The chrome client reaches this controller through the listener's controller field.
    public static final class WindowEventListener implements WindowListener {
        public final BrowserController controller;

        public WindowEventListener(BrowserController controller) {
            this.controller = controller;
        }
    }

    /**
     * Reports progress 0 when a page starts and 100 when it finishes, which shows and then hides
     * the progress bar, and passes every page event on to the controller's pageListener when one
     * is set.
     */
    public static final class WebViewEventListener implements PageLoadListener {
        public final BrowserController controller;

        public WebViewEventListener(BrowserController controller) {
            this.controller = controller;
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            PageLoadListener listener = controller.pageListener;
            if (listener != null) {
                listener.onReceivedError(view, request, error);
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            controller.setProgress(0);
            PageLoadListener listener = controller.pageListener;
            if (listener != null) {
                listener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            controller.setProgress(100);
            PageLoadListener listener = controller.pageListener;
            if (listener != null) {
                listener.onPageFinished(view, url);
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            PageLoadListener listener = controller.pageListener;
            if (listener != null) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            PageLoadListener listener = controller.pageListener;
            if (listener != null) {
                listener.onReceivedSslError(view, handler, error);
            }
        }
    }

    public static final class ProgressListener implements ProgressChangeListener {
        public final BrowserController controller;

        public ProgressListener(BrowserController controller) {
            this.controller = controller;
        }
    }

    public static final class CustomViewListener implements ShowCustomViewListener {
        public final BrowserController controller;

        public CustomViewListener(BrowserController controller) {
            this.controller = controller;
        }
    }

    /**
     * Returns false while no primaryUrlListener is set, so the web view client moves on to its
     * next handler.
     */
    public static final class PrimaryUrlListener implements UrlHandler {
        public final BrowserController controller;

        public PrimaryUrlListener(BrowserController controller) {
            this.controller = controller;
        }

        @Override
        public final boolean handleUrl(WebView view, Uri uri) {
            UrlHandler handler = controller.primaryUrlListener;
            return handler != null ? handler.handleUrl(view, uri) : false;
        }
    }

    /**
     * Does the same for secondaryUrlListener, which the client asks only after its other handlers
     * have declined.
     */
    public static final class SecondaryUrlListener implements UrlHandler {
        public final BrowserController controller;

        public SecondaryUrlListener(BrowserController controller) {
            this.controller = controller;
        }

        @Override
        public final boolean handleUrl(WebView view, Uri uri) {
            UrlHandler handler = controller.secondaryUrlListener;
            return handler != null ? handler.handleUrl(view, uri) : false;
        }
    }

    public static final class JsDialogListener implements JsResultListener {
        public final BrowserController controller;

        public JsDialogListener(BrowserController controller) {
            this.controller = controller;
        }
    }

}
