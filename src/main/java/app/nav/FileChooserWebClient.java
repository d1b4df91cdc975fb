/*
 * Extends the default file chooser handler so a chooser only proceeds when write external storage
 * permission is granted. isActivityAlive rejects a null activity, then combines the superclass
 * check with the permission state. When permission is missing it answers the pending file path
 * callback with null and starts a permission request, either through a rationale dialog whose OK
 * button is a kind 0 PermissionClickListener, or directly through the fragment or, without one,
 * the activity.
 */
package app.nav;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.webview.DefaultFileChooserHandler;
import kr.co.raltalin.cnbc.R;

public final class FileChooserWebClient extends DefaultFileChooserHandler {

    public AppWebClient chooser;

    @Override
    public final boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }

        boolean result = super.isActivityAlive(activity);
        Fragment f = this.fragment;
        String[] permissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };
        int perm = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        if (perm == 0) {
            // Without storage permission the pending file chooser is cancelled
            ValueCallback callback = this.filePathCallback;
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            String perm1 = permissions[0];
            // Before Android M there is no rationale check, so the request goes straight to the
            // fragment or activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.shouldShowRequestPermissionRationale(perm1) : false) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setTitle(R.string.pop_title_notice);
                alertBuilder.setMessage("\uad8c\ud55c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4. \uc124\uc815\uc744 \uc2b9\uc778\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
                alertBuilder.setPositiveButton(R.string.str_ok, new PermissionClickListener(f, activity, permissions, 0));
                alertBuilder.setNegativeButton(R.string.str_cancel, null);
                alertBuilder.show();
            } else if (f == null) {
                ActivityCompat.requestPermissions(activity, permissions, UrlRouter.prefKeys.PERMISSION_REQUEST_CODE);
            } else {
                f.requestPermissions(permissions, UrlRouter.prefKeys.PERMISSION_REQUEST_CODE);
            }
        }

        // True only when the superclass agrees and permission was already granted; a request that
        // was just started still yields false.
        return result && perm != 0;
    }
}
