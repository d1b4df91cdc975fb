/*
 * Shows the permission layout as a dialog whose button dismisses the fragment, and passes the
 * dismissal to an optional listener the caller sets.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import kr.co.raltalin.cnbc.R;

/**
 * 권한 요청 다이얼로그 구현
 */
public final class PermissionDialogFragment extends DialogFragment {

	public DialogInterface.OnDismissListener dismissListener;

	public static final int DEFAULT_MODE	= 0x0;

	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog ret = super.onCreateDialog(savedInstanceState);
		View v = LayoutInflater.from(this.requireContext()).inflate(R.layout.dialog_permission, null, false);
		View button = v.findViewById(R.id.permission_dialog_button);
		// Without this button in the layout, the dialog can only be closed by other means such as
		// cancel.
		if (button != null) {
			button.setOnClickListener(new DismissClickListener(this, ret));
		}

		ret.setContentView(v);
		return ret;
	}

	public final void onDismiss(DialogInterface dialog) {
		DialogInterface.OnDismissListener listener = this.dismissListener;
		if (listener != null) {
			listener.onDismiss(dialog);
		}

		super.onDismiss(dialog);
		// Cleared after the call so the listener runs once and the fragment keeps no reference to
		// it.
		this.dismissListener = null;
	}
}
