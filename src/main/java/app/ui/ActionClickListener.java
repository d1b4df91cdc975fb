/*
 * Handles a click by form: 0 finishes the SettingActivity holder, and any other value asks the
 * WebFragment holder's host WebActivity to go back.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import kr.co.raltalin.cnbc.app.SettingActivity;
import kr.co.raltalin.cnbc.app.WebActivity;

public final /* static */ class ActionClickListener implements View.OnClickListener {
	public final int form;

	public final Object holder;

	public ActionClickListener(Object holder, int form){
		super();
		this.form	= form;
		this.holder	= holder;
	}

	public final void onClick(View it){
		switch(form) {
			case 0: {
				SettingActivity activity = (SettingActivity)holder;
				activity.finish();
				return;
			}
			default: {
				WebFragment fragment = (WebFragment)holder;
				Activity host = fragment.getActivity();
				// getActivity is null once the fragment is detached, so the back call is skipped
				// then, while the host is finishing, or for another host type.
				if (host != null && !host.isFinishing() && host instanceof WebActivity) {
					((WebActivity)host).handleBack(true);
				}
				return;
			}
		}
	}
}
