/*
 * Dialog click handler whose fields change meaning with kind. Any kind other than 1 requests the
 * given permissions with the shared request code, through the fragment when there is one and
 * through the activity otherwise. Kind 1 instead treats fragment as a StartupFlow and permissions
 * as a ProgressListener and reruns the startup flow from the current time.
 */
package app.nav;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.ui.WebFragment;
import listener.ProgressListener;

public final class PermissionClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object fragment;

    public final Activity activity;

    public final Object permissions;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
        case 0: {
            Fragment fragment = (Fragment)this.fragment;
            String[] requested = (String[])this.permissions;
            if (fragment == null) {
                ActivityCompat.requestPermissions(this.activity, requested, UrlRouter.prefKeys.PERMISSION_REQUEST_CODE);
            } else {
                fragment.requestPermissions(requested, UrlRouter.prefKeys.PERMISSION_REQUEST_CODE);
            }
            break;
        } case 1: {
            StartupFlow flow = (StartupFlow)this.fragment;
            ProgressListener listener = (ProgressListener)this.permissions;
            // Clears the shared intro model before the rerun; until it is set again, openUrl
            // compares URLs against its fixed default main page.
            UrlRouter.introModel = null;
            flow.runStartupFlow(this.activity, System.currentTimeMillis(), listener);
            break;
        } default: {
            // The default kind needs a WebFragment or null in fragment; any other Fragment type
            // fails this cast.
            Fragment webFragment = (WebFragment)this.fragment;
            String[] requested = (String[])this.permissions;
            if (webFragment == null) {
                ActivityCompat.requestPermissions(this.activity, requested, UrlRouter.prefKeys.PERMISSION_REQUEST_CODE);
            } else {
                webFragment.requestPermissions(requested, UrlRouter.prefKeys.PERMISSION_REQUEST_CODE);
            }
            break;
        }
        }
    }

    public PermissionClickListener(Object fragment, Activity activity, Object permissions, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.activity = activity;
        this.permissions = permissions;
    }
}
