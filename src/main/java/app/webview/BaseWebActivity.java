package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import kr.co.raltalin.cnbc.R;
import kr.co.raltalin.library.web.IAWebView;
import kr.co.raltalin.library.web.SwipeIAWebView;
import weblistener.PageLoadListener;
import weblistener.UrlHandler;

/**
 * Abstract base class for activities that contain WebView content.
 * Provides lifecycle management and common functionality for WebView-based screens.
 */
public abstract class BaseWebActivity extends AppCompatActivity {

    /**
     * Web helper, created in setUpWebHelper().
     */
    public BrowserController webHelper;

    /**
     * Handler for UI thread operations. UI 스레드 핸들러입니다.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Template method for WebView helper initialization following lifecycle order.
     */
    public void setUpWebHelper() {
        // Repeated calls keep the first helper. webHelper is assigned only at the end, so the
        // setUp hooks run while it is still null.
        if (webHelper == null) {
            BrowserController helper = createWebHelper();

            // Template method calls
            setUpLayout();
            setUpWebView();
            setUpToolbar();

            // 웹 헬퍼가 iawebview id 값을 넘겨 줄 수 있도록 합니다.
            helper.webViewId = R.id.web_content_renderer;

            // 웹 헬퍼가 custom view 컨테이너 id 값을 넘겨 줄 수 있도록 합니다.
            helper.customViewContainerId = R.id.web_content_custom;

            // 웹 헬퍼가 progress id 값을 넘겨 줄 수 있도록 합니다.
            helper.progressBarId = R.id.web_content_progress;

            // The file chooser is optional; a null result leaves none set.
            FileChooserHandler fileChooser = helper.createFileChooser();
            if (fileChooser != null) {
                helper.setFileChooser(fileChooser);
            }

            setUpCustomViews();

            // 웹 헬퍼가 Refresh id 값을 넘겨 줄 수 있도록 합니다.
            helper.containerId = R.id.web_content_refresh;

            // 웹 헬퍼가 URL Read Override를 처리할 수 있도록 합니다.
            helper.primaryUrlListener = urlOverrideHandler;

            // 보조 URL 처리 리스너를 설정합니다.
            helper.secondaryUrlListener = noUrlOverrideHandler;

            // 웹 클라이언트 콜백을 설정합니다.
            helper.pageListener = pageLoadListener;

            // Every web view the helper creates is a SwipeIAWebView.
            helper.webViewFactory = swipeWebViewProvider;

            webHelper = helper;
        }
    }

    public final PageLoadListener pageLoadListener = new PageLoadListener() {
        @Override
        public void onPageFinished(WebView view, String url) {
            BaseWebActivity.this.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            BaseWebActivity.this.onPageStarted(view, url);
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
     * WebView 페이지에 새로운 URL이 주어 졌을때 shouldOverrideUrl()로 넘깁니다.
     */
    public final UrlHandler urlOverrideHandler = new UrlHandler() {
        @Override
        public boolean handleUrl(WebView webView, Uri uri) {
            return BaseWebActivity.this.shouldOverrideUrl(webView, uri);
        }
    };

    /**
     * 보조 URL 처리 리스너입니다. 항상 false를 리턴합니다.
     */
    public final UrlHandler noUrlOverrideHandler = new UrlHandler() {
        @Override
        public boolean handleUrl(WebView webView, Uri uri) {
            return false;
        }
    };

    public final WebViewFactory swipeWebViewProvider = new WebViewFactory() {
        @Override
        public SwipeIAWebView createWebView(Context context) {
            return new SwipeIAWebView(context);
        }
    };

    /**
     * Template method for WebView Layout initialization following lifecycle order.
     */
    public abstract void setUpLayout();
    public abstract void setUpWebView();

    public abstract void setUpToolbar();

    /**
     * Template method for custom views and event listeners.
     */
    public abstract void setUpCustomViews();

    /**
     * Create the appropriate helper instance. Subclasses may override to create a specific helper.
     * @return The created helper instance
     */
    public BrowserController createWebHelper() {
        return new BrowserController();
    }

    /**
     * Get the layout resource ID for the content view. Subclasses implement to provide the specific
     * layout.
     *
     * @return The layout resource ID
     */
    public abstract int getLayoutResId();

    // Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before attachViews searches the decor view. setUpWebHelper
        // must also run first, or the helper used below would be null.
        super.onCreate(savedInstanceState);
        // UI 생성 작업 수행
        inflateLayout();
        // 웹 라이브러리 생성 작업 수행
        setUpWebHelper();

        // 헬퍼와 뷰 연결 설정
        BrowserController helper = webHelper;
        // The helper holds the activity weakly.
        helper.activityRef = new WeakReference<>(this);
        helper.attachViews(getWindow().getDecorView());

        // UserAgent set
        helper.userAgent = getUserAgent();

        // 지정된 URL 로드
        // If there is no activity or intent, both the URI and the "url_information" bundle are
        // passed as null.
        Activity activity = webHelper.getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        webHelper.loadInitialUrl(intent == null ? null : intent.getData(), intent == null ? null : intent.getBundleExtra("url_information"));

        onSetupComplete();

        onAfterSetup();
    }

    /**
     * Returns null before setup and after release.
     */
    public final IAWebView getWebView(){
        return webHelper == null ? null : webHelper.webView;
    }

    public void inflateLayout() {
        setContentView(getLayoutResId());
    }

    /**
     * 화면에서 사용하는 layout 설정을 마치면 호출됩니다.
     */
    public void onSetupComplete() {}

    public boolean shouldOverrideUrl(WebView webView, Uri url) {
        return false;
    }

    public String getUserAgent() {
        return "";
    }

    public void onPageStarted(WebView webView, String url) {

    }

    public void onPageFinished(WebView webView, String url) {

    }

    /**
     * onCreate()의 마지막에 호출됩니다.
     */
    public void onAfterSetup() {}

    /**
     * onBackPressed()로 화면을 종료할 때 종료 처리 후에 호출됩니다.
     */
    public void onExit() {

    }

    /**
     * Release the helper when destroying.
     */
    public void releaseHelper() {
        // Removes every pending post first, so queued work cannot run after the helper is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (webHelper != null) {
            webHelper.destroy();
            webHelper = null;
        }
    }

    /**
     * Handle activity results and forward to helper.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webHelper != null) {
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lets the web helper handle back navigation first; otherwise finishes the screen.
     */
    @Override
    public final void onBackPressed() {
        // A true result from goBack means the helper consumed the back press.
        if (webHelper != null && webHelper.goBack()) {
            // Handled by the web helper
            return;
        }

        // Not handled by the helper; finish the screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, finishing waits for exit transitions. onExit runs after
            // finishing has been requested, in both branches.
            finishAfterTransition();
        } else {
            finish();
        }
        onExit();
    }

    @Override
    public final void onDestroy() {
        // The helper is released before the superclass teardown.
        releaseHelper();
        super.onDestroy();
    }

    /**
     * Forwards pause to the helper.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (webHelper != null) {
            webHelper.onPause();
        }
    }

    /**
     * Forwards resume to the helper.
     */
    @Override
    public void onResume() {
        // Not final, so subclasses may extend it; super still runs before the helper resumes.
        super.onResume();
        if (webHelper != null) {
            webHelper.onResume();
        }
    }
}
