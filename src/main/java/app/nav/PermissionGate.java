/*
 * Gates web downloads on the storage-write permission. Of the browser callbacks it implements,
 * only requestStoragePermission does work; the others are empty. That method takes the activity
 * from the host client and finds the WebFragment on top of the back stack. When the permission is
 * missing, it either shows a rationale dialog whose OK button hands the request to
 * PermissionClickListener, or requests the permission at once through the fragment or the
 * activity. A true result means the permission is not granted yet, or no WebActivity is available;
 * false means it is already granted.
 */
package app.nav;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.browser.ChooserCallback;
import app.ui.WebFragment;
import app.webview.BrowserController;
import kr.co.raltalin.cnbc.R;
import kr.co.raltalin.cnbc.app.WebActivity;

/**
 * 웹 다운로드 전에 저장소 권한을 확인하고, 없으면 요청한다.
 */
public final class PermissionGate implements ChooserCallback {

    // region Override (ChooserCallback)
    @Override
    public void onDetach() {
        // Not used.
    }

    @Override
    public void onAttach() {
        // Not used.
    }

    @Override
    public void onDownloadStart(
            final String url,
            final String userAgent,
            final String contentDisposition,
            final String mimeType,
            final long contentLength
    ) {
        // Not used.
    }

    @Override
    public boolean requestStoragePermission() {
        final BrowserController controller = host;
        final Activity activity = controller.getActivity();

        // With no live WebActivity nothing can be checked or requested, so the method reports
        // true, the same answer it gives when the permission is missing.
        if (activity == null || activity.isFinishing() || !(activity instanceof WebActivity)) {
            return true;
        }

        final String[] needed = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        final WebActivity web = (WebActivity) activity;
        final Context appContext = web.getApplicationContext();
        final boolean alreadyGranted = ContextCompat.checkSelfPermission(appContext, needed[0]) == PackageManager.PERMISSION_GRANTED;

        WebFragment fragment = null;
        final FragmentManager fm = web.getSupportFragmentManager();

        if (fm != null) {
            final int count = fm.getBackStackEntryCount();
            if (count >= 1) {
                // The top entry's name is used as a fragment tag. If no fragment has that tag, or
                // it is not a WebFragment, fragment stays null and the request later goes through
                // the activity.
                final FragmentManager.BackStackEntry latest = fm.getBackStackEntryAt(count - 1);
                final String name = latest.getName();
                if (!TextUtils.isEmpty(name)) {
                    final Fragment target = fm.findFragmentByTag(name);
                    if (target instanceof WebFragment) {
                        fragment = (WebFragment) target;
                    }
                }
            }
        }

        if (!alreadyGranted) {
            // The rationale query exists only from API 23, so older versions skip the dialog and
            // request directly.
            final boolean showRationale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.shouldShowRequestPermissionRationale(needed[0]);

            if (showRationale) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.pop_title_notice);
                builder.setMessage("권한이 없습니다. 설정을 승인하시겠습니까?");

                final String[] finalNeeded = needed;
                final WebFragment finalFragment = fragment;

                // PermissionClickListener receives the fragment (possibly null), the activity, the
                // permission array and 2.
                builder.setPositiveButton(R.string.str_ok,
                        new PermissionClickListener(finalFragment, activity, finalNeeded, 2));

                builder.setNegativeButton(R.string.str_cancel, null);
                builder.show();
            } else {
                if (fragment == null) {
                    // A request made through the fragment delivers its result to that fragment's
                    // onRequestPermissionsResult; one made through ActivityCompat delivers it to
                    // the activity. Both use the shared request code from UrlRouter.prefKeys.
                    ActivityCompat.requestPermissions(activity, needed, UrlRouter.prefKeys.PERMISSION_REQUEST_CODE);
                } else {
                    fragment.requestPermissions(needed, UrlRouter.prefKeys.PERMISSION_REQUEST_CODE);
                }
            }

            // needsReload is cleared on the controller only when the permission was missing,
            // whichever way it was requested.
            controller.needsReload = false;
        }
        // 권한이 없으면 true, 이미 있으면 false를 반환한다.
        return !alreadyGranted;
    }
    // endregion

    // region Fields
    public final AppWebClient host;
    // endregion

    // region Constructors
    public PermissionGate(final AppWebClient webClient) {
        host = webClient;
    }
    // endregion
}
