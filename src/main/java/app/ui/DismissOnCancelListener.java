/*
 * Dismisses whichever dialog reports a cancel, such as from the back key.
 */
package app.ui;

import android.content.DialogInterface;

public final /* static */ class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
