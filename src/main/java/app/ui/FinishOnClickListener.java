/*
 * Finishes the MainWebActivity given at construction when a dialog button is clicked; neither the
 * dialog nor the button index is checked.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import kr.co.raltalin.cnbc.app.MainWebActivity;

public final /* static */ class FinishOnClickListener implements DialogInterface.OnClickListener {

	public final Activity activity;

	public FinishOnClickListener(MainWebActivity activity){
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
