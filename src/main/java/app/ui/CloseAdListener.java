/*
 * Reacts to a Cauly close ad only through its right button, which finishes the activity; every
 * other ad callback leaves the activity running.
 */
package app.ui;

import android.app.Activity;

import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;

import kr.co.raltalin.cnbc.app.MainWebActivity;

public final /* static */ class CloseAdListener implements CaulyCloseAdListener {

	public final Activity activity;

	public CloseAdListener(MainWebActivity activity){
		super();
		this.activity = activity;
	}

	public final void onShowedCloseAd(CaulyCloseAd ad, boolean isChargeableAd) {}
	public final void onFailedToReceiveCloseAd(CaulyCloseAd ad, int error, String msg) {}
	public final void onReceiveCloseAd(CaulyCloseAd ad, boolean result) {}
	public final void onLeftClicked(CaulyCloseAd ad) {}
	/**
	 * The right button is the only path that closes the app from this ad; the left button keeps
	 * the user in the activity.
	 */
	public final void onRightClicked(CaulyCloseAd ad) {
		activity.finish();
	}
	public final void onLeaveCloseAd(CaulyCloseAd ad) {}
}
