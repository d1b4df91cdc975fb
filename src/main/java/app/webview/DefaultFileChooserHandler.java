/*
 * Runs the web view's file chooser in two steps. onFilesChosen builds a pick intent, from the
 * chooser params when they exist, and starts it for a result. onFileChooserResult turns the
 * returned intent into URIs for filePathCallback. The request code, 3002 on API 21 and up and 3001
 * below, marks which kind of request was made. The result side uses isLollipopRequest to choose
 * between parseResult and the single data URI. filePathCallback and fileChooserParams come from
 * FileChooserHandler and are cleared after delivery.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebChromeClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class DefaultFileChooserHandler extends FileChooserHandler {
    @Override
    public final void onFilesChosen(String[] mimeTypes) {
        Intent intent;
        // createIntent exists only from API 21. Older systems, or a missing params object, fall
        // back to a plain openable-document intent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams != null) {
            intent = fileChooserParams.createIntent();
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE);
        }
        // A type is set only for exactly one non-empty MIME type. With none or several, the intent
        // keeps the types it already had.
        if (mimeTypes != null && mimeTypes.length == 1 && !TextUtils.isEmpty(mimeTypes[0])) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes[0]);
            intent.setType(mimeTypes[0]);
        }

        Activity activity = this.activity;
        // The chooser is not started for an activity that is no longer alive. In that case the
        // pending callback is left unanswered.
        if (!isActivityAlive(activity)) {
            return;
        }
        Intent chooser = Intent.createChooser(intent, "선택하기");
        // Example: on API 21 or newer the code is 3002, so the result is expected back as a
        // chooser-params request.
        int requestCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 3002 : 3001;
        Fragment fragment = this.fragment;
        // Going through the fragment sends the result to that fragment rather than to the
        // activity.
        if (null != fragment && activity instanceof FragmentActivity) {
            // 결과가 프래그먼트로 전달되도록 프래그먼트를 통해 실행
            FragmentActivity fa = (FragmentActivity) activity;
            fa.startActivityFromFragment(fragment, chooser, requestCode, null);
        } else {
            activity.startActivityForResult(chooser, requestCode, null);
        }
    }

    @Override
    public final void onFileChooserResult(boolean isLollipopRequest, int resultCode, Intent intent) {
        Uri[] results = null;
        Uri singleUri = null;
        // A cancelled pick or a missing intent leaves both results null.
        if (intent != null &&  resultCode == Activity.RESULT_OK) {
            if (isLollipopRequest && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            } else {
                singleUri = intent.getData();
            }
        }

        try {
            if (filePathCallback != null) {
                if (results != null) {
                    filePathCallback.onReceiveValue(results);
                } else if (singleUri != null) {
                    filePathCallback.onReceiveValue(new Uri[] {singleUri});
                } else {
                    // A cancel or failure still answers the callback, with null.
                    filePathCallback.onReceiveValue(null);
                }
            }
            // The fields are cleared only when delivery succeeds; an exception skips the clearing.
            fileChooserParams = null;
            filePathCallback = null;
        } catch (Exception e) {
            LockUtil.synchronizeLock();
        }

    }
}
