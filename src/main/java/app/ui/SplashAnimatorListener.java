/*
 * Waits for the splash animation to end, then hands the activity and its callback to the splash
 * controller to run the startup flow.
 */
package app.ui;

import android.animation.Animator;

import kr.co.raltalin.cnbc.app.SplashActivity;

/**
 * 스플래시 애니메이션
 */
public final /* static */ class SplashAnimatorListener implements Animator.AnimatorListener {

	public final SplashActivity activity;

	public SplashAnimatorListener(SplashActivity activity){
		super();
		this.activity = activity;
	}

	public final void onAnimationStart(Animator animator) {
	}
	public final void onAnimationCancel(Animator animator) {
	}
	public final void onAnimationRepeat(Animator animator) {
	}
	public final void onAnimationEnd(Animator animator) {
		// Android also calls onAnimationEnd after a cancel, so the flow starts in both cases.
		activity.splashController.runStartupFlow(activity, 0L, activity.callback);
	}
}
