/*
 * Holds the state for one WebView file-chooser request: the host activity or fragment, the pending
 * result callback and the chooser parameters. Subclasses deliver results and choose files by MIME
 * type.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.fragment.app.Fragment;

/**
 * Base class for handling file chooser operations in WebView
 */
public abstract class FileChooserHandler implements weblistener.FileChooserListener {

    public Activity activity;
    public Fragment fragment;
    public ValueCallback<Uri[]> filePathCallback;
    public WebChromeClient.FileChooserParams fileChooserParams;

    /**
     * Returns false for a null activity as well as for one that is finishing.
     */
    public boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public abstract void onFileChooserResult(boolean isLollipopRequest, int resultCode, Intent intent);

    public abstract void onFilesChosen(String[] mimeTypes);
}
