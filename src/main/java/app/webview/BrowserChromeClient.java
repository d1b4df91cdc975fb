/*
 * Carries the WebView's chrome callbacks over to a BrowserController through the listener fields,
 * which are cast to that controller's nested adapter types. Progress values reach
 * controller.setProgress, gated by lastProgress and progressEnabled. BrowserWebViewClient also
 * writes those two fields, resetting them on each page start and finish. window.open builds and
 * configures a popup IAWebView. Fullscreen views go to showCustomView and exitFullscreen, and file
 * chooser requests go to a FileChooserHandler. Whenever jsDialogListener is non-null, the JS
 * dialog and console callbacks return false.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Objects;

import kr.co.raltalin.library.web.IAWebView;
import weblistener.FileChooserListener;
import weblistener.JsResultListener;
import weblistener.ProgressChangeListener;
import weblistener.ShowCustomViewListener;
import weblistener.WindowListener;

/**
 * Listener fields are cast to BrowserController's nested adapter types. Assigning any other
 * implementation throws ClassCastException when the callback fires.
 */
public final class BrowserChromeClient extends WebChromeClient {

    public final Context context;
    public ProgressChangeListener progressListener;
    public WindowListener windowListener;
    public FileChooserListener fileChooserListener;
    public ShowCustomViewListener customViewListener;
    public JsResultListener jsDialogListener;
    /**
     * Holds the last value received, not the highest. It is zeroed by BrowserWebViewClient at each
     * page start and finish.
     */
    public int lastProgress;
    /**
     * BrowserWebViewClient sets this false in onPageFinished and true in onPageStarted, so
     * forwarding only happens while a page is loading.
     */
    public boolean progressEnabled = true;

    public BrowserChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Only rising values are forwarded, but lastProgress always updates. Sequence 10, 50, 30,
        // 80 forwards 10, 50 and 80. progressEnabled is false after a page finishes, so late
        // values are ignored.
        if (this.progressEnabled && this.progressListener != null && newProgress > this.lastProgress) {
            ((BrowserController.ProgressListener) this.progressListener).controller.setProgress(newProgress);
        }

        // The comparison is against the previous value, not the peak. The sequence 50, 30, 40
        // forwards 50 and then 40, because 40 is greater than 30.
        this.lastProgress = newProgress;
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onCloseWindow(WebView window) {
        Object lock = LockUtil.lock;
        Objects.toString(window);
    }

    /**
     * With windowListener set, returns true only when popupWebView is sent. The transport gets
     * popupWebView once it has passed through configureWebView, which returns true for any
     * non-null view.
     */
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Object lock = LockUtil.lock;
        if (this.windowListener != null) {
            BrowserController controller = ((BrowserController.WindowEventListener) this.windowListener).controller;
            WebView sourceWebView = view;
            IAWebView popupWebView = null;
            // Without a source view or a live activity, popupWebView stays null. Nothing is sent
            // on resultMsg and false is returned.
            if (sourceWebView != null) {
                Activity activity = controller.getActivity();

                if (activity != null) {
                    popupWebView = new IAWebView(activity);
                    Class cls = activity.getClass();
                    // The popup gets a plain WebChromeClient, so nested window.open calls inside
                    // the popup are not routed back through this class.
                    WebChromeClient chromeClient = new WebChromeClient();
                    popupWebView.setWebChromeClient(chromeClient);
                    // With a popupUrlCallback set, popup loads go through ClientDelegate.
                    // Otherwise the popup's client gets the activity's class.
                    if (controller.popupUrlCallback != null) {
                        UrlLoadingWebViewClient client = new UrlLoadingWebViewClient(view, popupWebView, new ClientDelegate(controller));
                        popupWebView.setWebViewClient(client);
                    } else {
                        ActivityLaunchingWebViewClient ale = new ActivityLaunchingWebViewClient(sourceWebView, popupWebView);
                        ale.activityClass = cls;
                        popupWebView.setWebViewClient(ale);
                    }
                }
            }

            // A null pageListener is passed, so the popup gets the controller's URL, progress,
            // custom view, file chooser, download and JS dialog adapters but no page load adapter.
            if (popupWebView != null && controller.configureWebView(popupWebView, null)) {
                // For onCreateWindow, resultMsg.obj carries a WebView.WebViewTransport. Setting
                // the popup on it and sending the message hands the new view back to WebView.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
            }

            return popupWebView != null;
        } else {
            // With no windowListener, the default WebChromeClient handling applies, which creates
            // no window.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    @Override
    public final void onHideCustomView() {
        // exitFullscreen calls the saved CustomViewCallback.onCustomViewHidden, empties and hides
        // the container, and restores the saved orientation.
        super.onHideCustomView();
        if (this.customViewListener != null) {
            ((BrowserController.CustomViewListener) this.customViewListener).controller.exitFullscreen();
        }

    }

    /**
     * With a jsDialogListener set, returning false leaves the dialog to the WebView's default
     * handling.
     */
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Object lock = LockUtil.lock;
        if (this.jsDialogListener != null) {
            return false;
        } else {
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        Object lock = LockUtil.lock;
        if (this.jsDialogListener != null) {
            return false;
        } else {
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Object lock = LockUtil.lock;
        if (this.jsDialogListener != null) {
            return false;
        } else {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Object lock = LockUtil.lock;
        if (this.jsDialogListener != null) {
            return false;
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public final boolean onJsTimeout() {
        // With a listener set, this returns true, unlike the dialog callbacks above, which return
        // false.
        if (this.jsDialogListener != null) {
            return true;
        } else {
            return super.onJsTimeout();
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            consoleMessage.message();
        }

        Object lock = LockUtil.lock;
        if (this.jsDialogListener != null) {
            return false;
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Returning true obliges the handler to call filePathCallback eventually. It gets the callback
     * and params before onFilesChosen runs.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The default WebChromeClient returns false here. Without a fileChooserListener, false is
        // returned and WebView treats the request as not handled.
        boolean ret = super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

        if (this.fileChooserListener != null) {
            // Only a FileChooserHandler may be assigned to fileChooserListener, or this cast
            // throws when a page opens a file input.
            FileChooserHandler fch = (FileChooserHandler) this.fileChooserListener;
            fch.filePathCallback = filePathCallback;
            fch.fileChooserParams = fileChooserParams;
            // fileChooserParams is dereferenced once a listener is set, so a null value here would
            // throw.
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            if (acceptTypes != null) {
                for(int i = 0; i < acceptTypes.length; ++i) {
                    String type = acceptTypes[i];
                    Object lock = LockUtil.lock;
                }
            }

            // acceptTypes may be null and is passed through unchanged. The handler must allow for
            // that.
            fch.onFilesChosen(acceptTypes);
            ret = true;
        }

        return ret;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // showCustomView stores the view and callback even when no container is attached, so a
        // later onHideCustomView can still fire the callback.
        super.onShowCustomView(view, callback);
        if (this.customViewListener != null) {
            ((BrowserController.CustomViewListener) this.customViewListener).controller.showCustomView(view, callback);
        }

    }

    /**
     * requestedOrientation is not forwarded. showCustomView sets the orientation to unspecified
     * itself.
     */
    @Override
    public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
        if (this.customViewListener != null) {
            ((BrowserController.CustomViewListener) this.customViewListener).controller.showCustomView(view, callback);
        }

    }
}
