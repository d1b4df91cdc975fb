/*
 * A dialog click listener that dispatches on kind. For a SettingActivity target it opens the
 * system notification settings; for any other kind it delegates to another listener. The target is
 * cast to whichever type the kind needs.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import kr.co.raltalin.cnbc.app.SettingActivity;

public final /* static */ class PushConfirmListener implements DialogInterface.OnClickListener {

	public final int kind;

	public final Object target;

	public PushConfirmListener(Object target, int kind){
		super();
		this.kind	= kind;
		this.target	= target;
	}

	/**
	 * Kind 0 opens the app's notification settings and has the settings screen re-read the toggle
	 * when it resumes; any other kind hands the click to the wrapped listener.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		switch(kind) {
			case 0: {
				SettingActivity activity = (SettingActivity)target;
				// The package extra makes the system open this app's own notification page.
				Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
				// The flag is set before startActivity, so it is already true when the settings
				// screen comes back to the front.
				activity.pendingToggleRefresh = true;
				activity.startActivity(intent);
				return;
			}
			default: {
				((DialogInterface.OnClickListener)target).onClick(dialog, which);
				return;
			}
		}
	}
}
