/*
 * Shows a dated splash screen while a StartupFlow runs startup and reports back through a single
 * ProgressListener. When UrlRouter.introModel is already set, onCreate skips the layout and starts
 * the flow immediately. Otherwise it animates the date and the logo in, and a
 * SplashAnimatorListener on the logo's animation continues from there. The listener's onComplete
 * queues launchMainRunnable on the controller's main handler, onStatus records lastStatus and may
 * open the permission dialog, and onError builds a dialog around the error's code. Back and
 * onDestroy both call cancelAll on the same StartupFlow.
 */
package kr.co.raltalin.cnbc.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.PermissionDialogFragment;
import app.ui.PushConfirmListener;
import app.ui.SplashAnimatorListener;

import app.nav.ActionClickListener;
import app.nav.ApiException;
import app.nav.DialogCancelWrapper;
import app.nav.DialogClickWrapper;
import app.nav.DismissListener;
import app.nav.ExitCancelListener;
import app.nav.ExitClickListener;
import app.nav.PermissionClickListener;
import app.nav.SplashCancelListener;
import app.nav.StartupFlow;
import app.nav.StatusBarUtils;
import app.nav.UrlRouter;

import java.util.Calendar;

import kr.co.raltalin.cnbc.R;

import kotlin.jvm.internal.Intrinsics;

import listener.ProgressListener;

import databinding.ActivitySplashBinding;

import logging.ErrorLogger;

/**
 * Suppresses Android lint's CustomSplashScreen warning, which is raised for activities that act as
 * their own splash screen.
 */
@SuppressLint("CustomSplashScreen")
public final class SplashActivity extends AppCompatActivity {

    public ActivitySplashBinding binding;

    /**
     * A single instance is kept in a field so that removeCallbacks in onComplete can match and
     * drop an earlier posting of the same object.
     */
    public final LaunchMainRunnable launchMainRunnable = new LaunchMainRunnable(this, 1);

    /**
     * Receives the startup results. onComplete() schedules the main launch, onStatus() reports a
     * status value, and onError shows the retry or exit dialog.
     */
    public final ProgressListener callback = new ProgressListener() {
        @Override
        public final void onComplete() {
            SplashActivity activity = SplashActivity.this;
            StartupFlow startupFlow = activity.splashController;
            startupFlow.getClass();
            LaunchMainRunnable runnable = activity.launchMainRunnable;
            // Removing any pending copy first keeps at most one launch queued, even if onComplete()
            // is called more than once.
            Handler handler = startupFlow.mainHandler;
            handler.removeCallbacks(runnable);
            // Even with a delay of 0, the runnable is queued on the handler rather than run
            // inline, so it executes after the current callback returns.
            handler.postDelayed(runnable, 0L);
        }

        @Override
        public final void onStatus(Object value) {
            // The status arrives as Object and is cast through Number, so any boxed numeric type
            // is accepted; any other type throws ClassCastException.
            int status = ((Number) value).intValue();
            Object[] args = {"++     value: " + status};
            // Logging is skipped entirely when ErrorLogger.silent is set; otherwise the entry is
            // written while holding ErrorLogger.LOCK.
            if (!ErrorLogger.silent) {
                synchronized (ErrorLogger.LOCK) {
                    ErrorLogger.log(1, args);
                }
            }
            SplashActivity activity = SplashActivity.this;
            activity.lastStatus = status;
            // Only status 104 leads to any UI here; every other value is only logged and stored in
            // lastStatus.
            if (status == 104) {
                StartupFlow startupFlow = activity.splashController;
                startupFlow.getClass();
                PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                // The dismiss listener holds the controller, the activity and this same callback
                // object.
                permissionDialogFragment.dismissListener = new DismissListener(startupFlow, activity, this);
                permissionDialogFragment.show(activity.getSupportFragmentManager(), null);
            }
        }

        @Override
        public final void onError(Throwable error) {
            Intrinsics.checkNotNullParameter(error, "error");
            SplashActivity activity = SplashActivity.this;
            StartupFlow startupFlow = activity.splashController;
            // Example: an IOException, or an ApiException without errorInfo, leaves errorCode at
            // -1, and the message then shows "-1".
            ApiException apiException = error instanceof ApiException ? (ApiException) error : null;
            ApiException.ErrorInfo errorInfo = apiException != null ? apiException.errorInfo : null;
            int errorCode = -1;
            if (errorInfo != null) {
                errorCode = errorInfo.code;
            }
            startupFlow.getClass();
            // No dialog is built for an activity that is finishing, so an error that arrives after
            // finish() shows nothing.
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.pop_title_notice);
                String message = activity.getString(R.string.label_network_unstable_with_reason, String.valueOf(errorCode));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.yes, new PermissionClickListener(startupFlow, activity, this, 1));
                builder.setNegativeButton(android.R.string.no, new ExitClickListener(startupFlow, activity, 1));
                builder.setOnCancelListener(new ExitCancelListener(startupFlow, activity));
                builder.show();
            }
        }
    };

    /**
     * The callback reads this field only when it is invoked, so declaring it after callback does
     * not matter for field initialization order.
     */
    public final StartupFlow splashController = new StartupFlow();

    /**
     * Stays -1 until the first status arrives through onStatus().
     */
    public int lastStatus = -1;

    /**
     * The logo's animation, whose end starts startup; null when no layout was inflated.
     */
    public AnimatorSet logoAnimator;

    /**
     * Back never finishes the activity directly. Startup is stopped (pending work cancelled, the
     * logo animation's end no longer starts it) and UrlRouter.introModel is cleared before asking.
     * Cancelling gets the callback and the controller so that startup can continue.
     */
    @Override
    public final void onBackPressed() {
        StartupFlow startupFlow = splashController;
        startupFlow.getClass();
        UrlRouter.introModel = null;
        startupFlow.cancelAll();
        if (logoAnimator != null) {
            logoAnimator.removeAllListeners();
        }
        ExitClickListener exitClickListener = new ExitClickListener(startupFlow, this, 0);
        ProgressListener resultCallback;
        ActionClickListener actionClickListener = new ActionClickListener(this, resultCallback = this.callback, startupFlow);
        SplashCancelListener splashCancelListener = new SplashCancelListener(this, resultCallback, startupFlow);
        // As in onError, no dialog appears while the activity is finishing; startup then stays
        // cancelled because cancelAll has already run.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.pop_title_notice);
            builder.setMessage(R.string.str_exit_message);
            builder.setPositiveButton(R.string.popup_btn_close, new PushConfirmListener(exitClickListener, 1));
            builder.setNegativeButton(R.string.str_cancel, new DialogClickWrapper(actionClickListener));
            builder.setOnCancelListener(new DialogCancelWrapper(splashCancelListener, 0));
            builder.show();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StartupFlow startupFlow = splashController;
        startupFlow.getClass();
        // Example: if introModel is still set, the flow starts with delay 0 and no content view is
        // set, so binding and logoAnimator stay null. This is why onBackPressed checks
        // logoAnimator for null.
        if (UrlRouter.introModel != null) {
            startupFlow.runStartupFlow(this, 0L, callback);
            return;
        }
        View root = getLayoutInflater().inflate(R.layout.activity_splash, null, false);
        // id tracks the view currently being looked up, so the exception at the end names
        // whichever view is missing.
        int id = R.id.date;
        TextView textView = (TextView) ViewBindings.findChildViewById(root, R.id.date);
        if (textView != null) {
            id = R.id.logo;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(root, R.id.logo);
            if (imageView != null) {
                setContentView((binding = new ActivitySplashBinding((ConstraintLayout) root,
                        textView, imageView, 1)).root);
                StatusBarUtils.Appearance.setLightStatusBar(this, true);
                // Any exception while building the date, such as a week_day array with fewer than
                // seven entries, is swallowed, and the date view keeps its layout text.
                try {
                    Calendar instance = Calendar.getInstance();
                    int year = instance.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so January becomes 1.
                    int month = instance.get(Calendar.MONTH) + 1;
                    int day = instance.get(Calendar.DAY_OF_MONTH);
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so dayOfWeek - 1 indexes week_day
                    // starting at Sunday; Math.max keeps the index at 0 or above.
                    int dayOfWeek = instance.get(Calendar.DAY_OF_WEEK);
                    String[] stringArray = getResources().getStringArray(R.array.week_day);
                    Intrinsics.checkNotNullExpressionValue(stringArray, "resources.getStringArray(R.array.week_day)");
                    ActivitySplashBinding current = this.binding;
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    current.date.setText(getString(R.string.splash_date_format, year, month,
                            day, stringArray[Math.max(dayOfWeek - 1, 0)]));
                } catch (Exception unused) {
                }
                ActivitySplashBinding current = this.binding;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                TextView dateView = current.date;
                Intrinsics.checkNotNullExpressionValue(dateView, "binding.date");
                // The date starts fully transparent, so it fades in while sliding up; the logo
                // below starts at alpha 1 and only slides.
                animateIn(dateView, 0.0f);
                ActivitySplashBinding current2 = this.binding;
                if (current2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The logo's set is stored in logoAnimator so onBackPressed can remove its
                // listener. That listener is attached after animateIn has already started the set.
                ImageView logoView = current2.logo;
                Intrinsics.checkNotNullExpressionValue(logoView, "binding.logo");
                (logoAnimator = animateIn(logoView, 1.0f)).addListener(new SplashAnimatorListener(this));
                return;
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        // Cancelling before super.onDestroy stops work the controller still has pending from
        // reaching an activity that is being destroyed.
        splashController.cancelAll();
        super.onDestroy();
    }

    /**
     * Slides the view up from the pixel size of dimen_30 to its resting position while fading
     * alpha from f to 1. The set starts immediately and is returned so callers can attach
     * listeners; with f = 1 the alpha animator runs but changes nothing.
     */
    public final AnimatorSet animateIn(View view, float f) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(view, "translationY", getResources().getDimensionPixelSize(R.dimen.dimen_30), 0.0f);
        animatorSet.play(objectAnimatorOfFloat).with(ObjectAnimator.ofFloat(view, "alpha", f, 1.0f));
        // A duration set on an AnimatorSet applies to every child animation, so both run for 2000
        // ms.
        animatorSet.setDuration(2000);
        animatorSet.start();
        return animatorSet;
    }
}
