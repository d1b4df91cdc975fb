/*
 * Closes the owning PermissionDialogFragment on click; dismissing through the fragment lets its
 * onDismiss handling and dismiss listener run.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final /* static */ class DismissClickListener implements View.OnClickListener {

	public final PermissionDialogFragment fragment;
	public final Dialog dialog;

	public DismissClickListener(PermissionDialogFragment fragment, Dialog dialog){
		super();
		this.fragment= fragment;
		this.dialog	= dialog;
	}

	public final void onClick(View it) {
		fragment.dismiss();
	}
}
