/*
 * Hosts a BrowserController for a web screen and leaves layout, toolbar and custom views to
 * subclass hooks. Four anonymous objects adapt the helper's callbacks: page start and finish go to
 * overridable methods, URL handling goes to shouldOverrideUrl or a fixed false, and a factory
 * supplies SwipeIAWebView instances. The helper is shared state for every lifecycle method; each
 * one checks it for null, because it exists only between onCreate and onDestroy.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import kr.co.raltalin.cnbc.R;
import kr.co.raltalin.library.web.SwipeIAWebView;
import weblistener.PageLoadListener;
import weblistener.UrlHandler;

/**
 * Fragment counterpart of BaseWebActivity. The helper is built in onCreate, views are attached in
 * onCreateView and set up in onViewCreated, and the URL is loaded in onActivityCreated.
 */
public abstract class BaseWebFragment extends Fragment {

    /**
     * Assigned only after it is fully configured in onCreate, and cleared in onDestroy; callers
     * see null outside that window.
     */
    public BrowserController webHelper;

    /**
     * This is the fragment's own Bundle, not Fragment.getArguments(); onActivityCreated reads only
     * "uri_information" from it, so callers must put the URI string here first.
     */
    public final Bundle arguments = new Bundle();

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Start and finish events reach the overridable hooks below; the three error callbacks have
     * empty bodies.
     */
    public final PageLoadListener pageLoadListener = new PageLoadListener() {
        @Override
        public void onPageFinished(WebView view, String url) {
            BaseWebFragment.this.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            BaseWebFragment.this.onPageStarted(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        }
    };

    /**
     * Primary URL listener; its answer is whatever shouldOverrideUrl returns, false unless a
     * subclass overrides it.
     */
    public final UrlHandler urlOverrideHandler = new UrlHandler() {
        @Override
        public boolean handleUrl(WebView view, Uri url) {
            return BaseWebFragment.this.shouldOverrideUrl(view, url);
        }
    };

    /**
     * Secondary URL listener, which returns false for every URL.
     */
    public final UrlHandler noUrlOverrideHandler = new UrlHandler() {
        @Override
        public boolean handleUrl(WebView view, Uri url) {
            return false;
        }
    };

    /**
     * Makes the helper build SwipeIAWebView instances.
     */
    public final WebViewFactory swipeWebViewProvider = new WebViewFactory() {
        @Override
        public SwipeIAWebView createWebView(Context context) {
             return new SwipeIAWebView(context);
        }
    };

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    public abstract void setUpLayout(View view);

    public abstract void setUpWebView();

    public abstract void setUpToolbar();

    public abstract void setUpCustomViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configuration runs only while no helper exists, so a helper that is already set is left
        // as it is.
        if (webHelper == null) {
            BrowserController helper = createWebHelper();

            // These hooks run inside onCreate, before onCreateView, so the fragment has no view of
            // its own yet.
            setUpWebView();

            setUpToolbar();

            // 웹 헬퍼가 iawebview id 값을 넘겨 줄 수 있도록 한다
            helper.webViewId = R.id.web_content_renderer;

            // 웹 헬퍼가 custom view 컨테이너 id 값을 넘겨 줄 수 있도록 한다
            helper.customViewContainerId = R.id.web_content_custom;

            // 웹 헬퍼가 progress id 값을 넘겨 줄 수 있도록 합니다.
            helper.progressBarId = R.id.web_content_progress;

            // A file chooser is installed only when the helper's factory method returns one.
            FileChooserHandler fileChooser = helper.createFileChooser();
            if (fileChooser != null) {
                helper.setFileChooser(fileChooser);
            }

            // Custom views are set up after the file chooser but before the URL and page listeners
            // are assigned.
            setUpCustomViews();

            // 웹 헬퍼가 Refresh id 값을 넘겨 줄 수 있도록 합니다.
            helper.containerId = R.id.web_content_refresh;

            // 웹 헬퍼가 URL Read Override를 처리할 수 있도록 합니다.
            helper.primaryUrlListener = urlOverrideHandler;

            // 보조 URL 처리 리스너를 설정합니다.
            helper.secondaryUrlListener = noUrlOverrideHandler;

            // 웹 클라이언트 콜백을 설정합니다.
            helper.pageListener = pageLoadListener;

            helper.webViewFactory = swipeWebViewProvider;

            webHelper = helper;
        }
    }


    public void onPageStarted(WebView webView, String url) {

    }

    public void onPageFinished(WebView webView, String url) {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass supplies the root view; the helper binds to it only if onCreate produced a
        // helper.
        final View view = createContentView(inflater, container);

        BrowserController helper = webHelper;
        if (helper != null) {
            final FragmentActivity activity = getActivity();
            // getActivity() can be null if the fragment is detached, in which case the helper
            // holds a reference to null.
            helper.activityRef = new WeakReference<>(activity);
            helper.attachViews(view);

            // UserAgent set
            helper.userAgent = getUserAgent();

        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView returns, so the helper is already bound to this view.
        setUpLayout(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (webHelper != null) {
            // A missing key yields a null string; if parsing throws, url stays null and
            // loadInitialUrl receives null.
            final String spec = arguments.getString("uri_information");
            Uri url = null;
            try {
                url = Uri.parse(spec);
            } catch (Exception e) {
                LockUtil.synchronizeLock();
            }
            // The fragment path never passes an extra bundle, unlike a URI from the arguments.
            webHelper.loadInitialUrl(url, null);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webHelper != null) {
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onDestroy() {
        // A null token removes every pending callback and message before the helper is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (webHelper != null) {
            webHelper.destroy();
            // Clearing the field turns the later pause, resume and result forwarders into no-ops.
            webHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (webHelper != null) {
            webHelper.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (webHelper != null) {
            webHelper.onResume();
        }
    }

    public boolean shouldOverrideUrl(WebView webView, Uri url) {
        return false;
    }

    /**
     * Create the appropriate helper instance. Subclasses may override to create a specific helper.
     * @return The created helper instance
     */
    public BrowserController createWebHelper() {
        return new BrowserController();
    }

    /**
     * Read once in onCreateView and assigned to the helper's userAgent.
     */
    public String getUserAgent() {
        return "";
    }
}
