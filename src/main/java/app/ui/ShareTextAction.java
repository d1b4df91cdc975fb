/*
 * A Kotlin function object that takes a string and, when it is neither null nor empty, opens the
 * system chooser to send it as plain text from the settings activity; it always returns Unit.
 */
package app.ui;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kr.co.raltalin.cnbc.app.SettingActivity;

/**
 * 전달받은 문자열이 비어 있지 않으면 공유 화면을 띄운다.
 */
public final /* static */ class ShareTextAction extends Lambda implements Function1 {
	public final SettingActivity activity;

	public ShareTextAction(SettingActivity activity){
		super(1);
		this.activity = activity;
	}

	public final Object invoke(Object value) {
		String token = (String)value;
		boolean isEmpty;
		if (token != null) {
			if (token.length() == 0) {
				isEmpty = true;
			} else {
				isEmpty = false;
			}
		} else {
			isEmpty = true;
		}

		if (!isEmpty) {
			Intent newIntent = new Intent();
			newIntent.setAction("android.intent.action.SEND");
			newIntent.putExtra("android.intent.extra.TEXT", token);
			newIntent.setType("text/plain");
			// A null title lets the chooser show its default heading.
			Intent chooser = Intent.createChooser(newIntent, null);
			this.activity.startActivity(chooser);
		}

		return Unit.INSTANCE;
	}
}
