package app.ui;

import android.content.DialogInterface;

/**
 * 다이얼로그를 그냥 제거하기만 하는 용도로 사용하는 리스너
 */
public final /* static */ class DismissDialogClickListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		// Every button just closes the dialog; which is not checked.
		dialog.dismiss();
	}
}
