/*
 * Handles a title click by form: 0 counts taps on the SettingActivity holder and on the fifth
 * fetches the messaging token to share, and any other value forwards the click to the
 * TitleLayout's button listener.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import push.LambdaCompleteListener;

import kr.co.raltalin.cnbc.app.SettingActivity;
import kr.co.raltalin.cnbc.view.TitleLayout;

public final /* static */ class TitleClickListener implements View.OnClickListener {
	public final int form;

	public final KeyEvent.Callback holder;

	public TitleClickListener(KeyEvent.Callback holder, int form){
		super();
		this.form	= form;
		this.holder	= holder;
	}

	public final void onClick(View it){
		switch(form) {
			case 0: {
				SettingActivity activity = (SettingActivity)holder;
				++activity.counter;
				// 다섯 번째 클릭에서 FirebaseMessaging 토큰을 받아 공유한다
				if (activity.counter == 5) {
					ShareTextAction task = new ShareTextAction(activity);
					FirebaseMessaging messaging;
					synchronized(FirebaseMessaging.class) {
						messaging = FirebaseMessaging.getInstance();
					}
					// The token arrives asynchronously, so the share screen opens later from the
					// completion listener, not during this click.
					messaging.getToken().addOnCompleteListener(new LambdaCompleteListener(task, 0));
				}

				return;
			}
			default: {
				TitleLayout layout = (TitleLayout)holder;
				View.OnClickListener listener = layout.buttonClickListener;
				if (listener != null) {
					listener.onClick(it);
				}

				return;
			}
		}
	}
}
