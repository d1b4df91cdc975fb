/*
 * A WebView subclass that creates one BrowserChromeClient and one BrowserWebViewClient per
 * instance and installs both in the constructor. Its setters only write listener fields on those
 * two clients, so a listener can be set at any time after construction.
 */
package kr.co.raltalin.library.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.webview.BrowserChromeClient;
import app.webview.BrowserWebViewClient;
import app.webview.FileChooserHandler;
import weblistener.JsResultListener;
import weblistener.PageLoadListener;
import weblistener.ProgressChangeListener;
import weblistener.ShowCustomViewListener;

/**
 * The app's web view: installs its own chrome and view clients, turns on JavaScript and DOM
 * storage for the pages and their inapp bridge, and hands each listener to the client that reads
 * it.
 */
public class IAWebView extends WebView {

    public final BrowserChromeClient chromeClient;
    public final BrowserWebViewClient webViewClient;

    public IAWebView(Context context) {
        // Delegates with null attributes, so views created in code get the same setup as inflated
        // ones.
        this(context, null);
    }

    public IAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The chrome client is built first because the view client's constructor takes it, so both
        // share one instance.
        chromeClient = new BrowserChromeClient(context);
        webViewClient = new BrowserWebViewClient(context, chromeClient);
        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Each setter overwrites one field, so only the last listener set stays. The clients are
     * final, so the field always belongs to the installed client.
     */
    public void setPageLoadListener(PageLoadListener listener) {
        webViewClient.pageListener = listener;
    }

    public void setProgressListener(ProgressChangeListener listener) {
        chromeClient.progressListener = listener;
    }

    public void setShowCustomViewListener(ShowCustomViewListener listener) {
        chromeClient.customViewListener = listener;
    }

    public void setOpenFileChooser(FileChooserHandler fileChooser) {
        chromeClient.fileChooserListener = fileChooser;
    }

    public void setJsResultListener(JsResultListener listener) {
        chromeClient.jsDialogListener = listener;
    }
}
