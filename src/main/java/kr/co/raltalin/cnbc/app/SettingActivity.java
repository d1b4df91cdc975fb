/*
 * Builds the settings screen by binding five required views by hand. It wires the article push
 * toggle to NotificationHelper and to FirebaseMessaging topic changes, shows the app version, and
 * recolors the views in dark mode. onCreate stores whether the notification channel is enabled in
 * channelEnabled, and onResume reads it again each time. The toggle starts on only when both the
 * saved push preference and channelEnabled are true. The toggle listener first saves each reported
 * state; for user changes it then subscribes, unsubscribes, or refuses a switch-on that the
 * channel cannot honour. Setting pendingToggleRefresh makes the next onResume copy channelEnabled
 * into the toggle and clear the flag.
 */
package kr.co.raltalin.cnbc.app;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.firebase.messaging.FirebaseMessaging;

import databinding.ActivitySettingBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kr.co.raltalin.cnbc.R;
import kr.co.raltalin.cnbc.view.SettingToggleLayout;
import kr.co.raltalin.cnbc.view.TitleLayout;

import app.nav.StatusBarUtils;
import app.nav.UrlRouter;

import app.push.NotificationHelper;

import push.LambdaCompleteListener;

import app.ui.ActionClickListener;
import app.ui.DismissDialogClickListener;
import app.ui.DismissOnCancelListener;
import app.ui.PushConfirmListener;
import app.ui.TitleClickListener;
import app.ui.TransitionActivity;

/**
 * Settings screen with the article push toggle and the version label. It switches to dark colors
 * when UrlRouter.isDarkMode returns true.
 */
public final class SettingActivity extends TransitionActivity {
    // When set, the toggle is refreshed from the channel state on the next resume.
    public boolean pendingToggleRefresh;
    /**
     * Holds the result of isChannelEnabled for the id in R.string.notification_channel_id. The
     * toggle listener reads it at the moment of each change, so it is only as fresh as the last
     * onCreate or onResume.
     */
    public boolean channelEnabled;
    /**
     * Assigned in onCreate only after all five views are found. Every later read re-checks it and
     * throws Kotlin's uninitialized-property exception naming "binding" when it is still null.
     */
    public ActivitySettingBinding binding;
    public int counter;
    /**
     * Created with this activity as its context during construction. The SharedPreferences read
     * for the toggle's initial state come from the context it returns through getContext().
     */
    public final NotificationHelper notificationHelper = new NotificationHelper(this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflated without a parent (null, false), so the view tree is attached only by
        // setContentView below.
        View root = getLayoutInflater().inflate(R.layout.activity_setting, null, false);
        // viewId always holds the ID of the view being looked up, so the exception at the end
        // names the first required view that is missing.
        int viewId = R.id.articlePushToggle;
        // Each lookup runs only if the previous one succeeded, so the first null skips the
        // remaining lookups and falls through to the throw at the end of the method.
        SettingToggleLayout settingToggleLayout = (SettingToggleLayout) ViewBindings.findChildViewById(root, R.id.articlePushToggle);
        if (settingToggleLayout != null) {
            viewId = R.id.labelEnv;
            TextView textView = (TextView) ViewBindings.findChildViewById(root, R.id.labelEnv);
            if (textView != null) {
                viewId = R.id.labelVersion;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(root, R.id.labelVersion);
                if (textView2 != null) {
                    viewId = R.id.labelVersionValue;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(root, R.id.labelVersionValue);
                    if (textView3 != null) {
                        viewId = R.id.titleLayout;
                        TitleLayout titleLayout = (TitleLayout) ViewBindings.findChildViewById(root, R.id.titleLayout);
                        if (titleLayout != null) {
                            // The cast to ConstraintLayout requires the layout's root element to
                            // be a ConstraintLayout; any other root type fails here with
                            // ClassCastException.
                            this.binding = new ActivitySettingBinding((ConstraintLayout) root, settingToggleLayout, textView, textView2, textView3, titleLayout);
                            ConstraintLayout constraintLayout = (ConstraintLayout) root;
                            setContentView(constraintLayout);
                            ActivitySettingBinding activitySettingBinding = this.binding;
                            if (activitySettingBinding == null) {
                                // throwUninitializedPropertyAccessException always throws; the
                                // throw null after it only ends the branch for the Java compiler,
                                // and the same pattern repeats below.
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            String title = getString(R.string.label_setting);
                            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.label_setting)");
                            activitySettingBinding.titleLayout.setText(title);
                            ActivitySettingBinding activitySettingBinding2 = this.binding;
                            if (activitySettingBinding2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            activitySettingBinding2.titleLayout.setButtonClickListener(new ActionClickListener(this, 0));
                            ActivitySettingBinding activitySettingBinding3 = this.binding;
                            if (activitySettingBinding3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            activitySettingBinding3.articlePushToggle.setTitle(getString(R.string.label_article_push_title));
                            ActivitySettingBinding activitySettingBinding4 = this.binding;
                            if (activitySettingBinding4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            activitySettingBinding4.articlePushToggle.setSubtitle(getString(R.string.label_article_push_subtitle));
                            ActivitySettingBinding activitySettingBinding5 = this.binding;
                            if (activitySettingBinding5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            // Receives (checked, fromUser) whenever the article push toggle changes.
                            final class ArticleToggleListener extends Lambda implements Function2 {
                                @Override
                                public final Object invoke(Object o, Object o1) {
                                    // Both arguments arrive boxed through the generic Function2
                                    // and are unboxed here, so a null argument would throw
                                    // NullPointerException.
                                    boolean checked = (Boolean) o;
                                    boolean fromUser = (Boolean) o1;
                                    SettingActivity activity = SettingActivity.this;
                                    // The state is saved before fromUser is checked, so changes
                                    // not made by the user are stored as well. The refused
                                    // switch-on path below later overwrites this value with false.
                                    activity.notificationHelper.savePushState(checked);
                                    // Only changes reported as coming from the user lead to topic
                                    // changes or dialogs; other changes end after the save above.
                                    if (fromUser) {
                                        NotificationHelper helper = activity.notificationHelper;
                                        // Stays 1 while the notification channel is disabled.
                                        int i = 1;
                                        // Example: the user switches on while channelEnabled is
                                        // true, so i becomes 0 and subscribeTopic runs. With
                                        // channelEnabled false, the dialog opens and the else
                                        // branch resets the toggle.
                                        if (checked) {
                                            if (activity.channelEnabled) {
                                                i = 0;
                                            } else {
                                                // builder.show() does not block, so the toggle reset
                                                // below runs while the dialog is still open. The
                                                // switch is therefore already off, whichever button
                                                // the user later presses.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                builder.setTitle(R.string.str_confirm_title);
                                                builder.setMessage(R.string.guide_notification_disabled);
                                                builder.setPositiveButton(R.string.label_btn_yes, new PushConfirmListener(activity, 0));
                                                builder.setNegativeButton(R.string.label_btn_no, new DismissDialogClickListener());
                                                DismissOnCancelListener cancelListener = new DismissOnCancelListener();
                                                builder.setOnCancelListener(cancelListener);
                                                builder.show();
                                            }
                                            if (i == 0) {
                                                // subscribeTopic receives an
                                                // ArticlePushSubscribeAction built around this
                                                // activity; no dialog appears on this path.
                                                helper.subscribeTopic(new ArticlePushSubscribeAction(activity));
                                            } else {
                                                ActivitySettingBinding toggleBinding = activity.binding;
                                                if (toggleBinding == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                SettingToggleLayout toggle = toggleBinding.articlePushToggle;
                                                Intrinsics.checkNotNullExpressionValue(toggle, "binding.articlePushToggle");
                                                // Turns the switch back off so that it matches a
                                                // channel that cannot deliver notifications.
                                                toggle.setToggleState(false, false);
                                                // The switch does not call listeners from inside
                                                // its own change, so the reset is stored here.
                                                activity.notificationHelper.savePushState(false);
                                            }
                                        } else {
                                            // Switching off goes straight through
                                            // FirebaseMessaging with the topic "article_prod". The
                                            // outcome is reported to ArticlePushUnsubscribeAction through
                                            // the completion listener.
                                            ArticlePushUnsubscribeAction callback = new ArticlePushUnsubscribeAction(activity);
                                            helper.getClass();
                                            // Topic change through the default FirebaseMessaging instance.
                                            FirebaseMessaging instance;
                                            // The lock on FirebaseMessaging.class covers only
                                            // fetching the default instance; the unsubscribe call
                                            // itself runs outside it.
                                            synchronized (FirebaseMessaging.class) {
                                                instance = FirebaseMessaging.getInstance();
                                            }
                                            Intrinsics.checkNotNull(instance, "FirebaseMessaging.getInstance()");
                                            // unsubscribeFromTopic returns a Task that completes
                                            // asynchronously, so this lambda returns before the
                                            // unsubscribe finishes. Its outcome reaches the
                                            // callback only through the completion listener.
                                            instance.unsubscribeFromTopic("article_prod").addOnCompleteListener(new LambdaCompleteListener(callback, 4));
                                        }
                                    }
                                    // Function2 returns Object, and Unit.INSTANCE is Kotlin's
                                    // value for a call with no result.
                                    return Unit.INSTANCE;
                                }

                                public ArticleToggleListener() {
                                    // The arity passed to Lambda is 2, matching the two parameters
                                    // of Function2.
                                    super(2);
                                }
                            }
                            activitySettingBinding5.articlePushToggle.setToggleListener(new ArticleToggleListener());
                            String string = getString(R.string.notification_channel_id);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.notification_channel_id)");
                            NotificationHelper helper = this.notificationHelper;
                            // Read once here to decide the toggle's first state; onResume
                            // refreshes it on every return to the screen.
                            this.channelEnabled = helper.isChannelEnabled(string);
                            ActivitySettingBinding activitySettingBinding6 = this.binding;
                            if (activitySettingBinding6 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            // Example: with "push-article-state" saved as true but the channel
                            // disabled, the toggle starts off. A missing preference defaults to
                            // false, so a first launch also starts off.
                            activitySettingBinding6.articlePushToggle.setToggleState(helper.getContext().getSharedPreferences("shared-pref-push-state", Context.MODE_PRIVATE)
                                    .getBoolean("push-article-state", false) && this.channelEnabled, false);
                            ActivitySettingBinding activitySettingBinding7 = this.binding;
                            if (activitySettingBinding7 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            // Shown when the package lookup throws, for example
                            // PackageManager.NameNotFoundException; the empty catch leaves this
                            // value in place.
                            String versionName = "1.0.0";
                            try {
                                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (Exception unused) {
                            }
                            activitySettingBinding7.labelVersionValue.setText(versionName);
                            ActivitySettingBinding activitySettingBinding8 = this.binding;
                            if (activitySettingBinding8 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            activitySettingBinding8.labelVersionValue.setOnClickListener(new TitleClickListener(this, 0));
                            // darkMode is computed once and used both for the recoloring below and
                            // for the status bar call at the end.
                            boolean darkMode = UrlRouter.isDarkMode(this);
                            if (darkMode) {
                                // Context.getColor exists only from API 23 (M), so older devices
                                // use the Resources.getColor overload that takes no theme.
                                Number color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Integer.valueOf(getColor(R.color.backgroundColorDark)) : Integer.valueOf(getResources().getColor(R.color.backgroundColorDark));
                                if (color != null) {
                                    int intValue = color.intValue();
                                    ActivitySettingBinding activitySettingBinding9 = this.binding;
                                    if (activitySettingBinding9 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                        throw null;
                                    }
                                    activitySettingBinding9.root.setBackgroundColor(intValue);
                                }
                                // The three labels turn white on the dark background. The title
                                // and the toggle instead receive their own setDarkMode(true) calls
                                // below.
                                Number color2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Integer.valueOf(getColor(android.R.color.white)) : Integer.valueOf(getResources().getColor(android.R.color.white));
                                if (color2 != null) {
                                    int intValue2 = color2.intValue();
                                    ActivitySettingBinding activitySettingBinding10 = this.binding;
                                    if (activitySettingBinding10 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                        throw null;
                                    }
                                    activitySettingBinding10.labelEnv.setTextColor(intValue2);
                                    ActivitySettingBinding activitySettingBinding11 = this.binding;
                                    if (activitySettingBinding11 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                        throw null;
                                    }
                                    activitySettingBinding11.labelVersion.setTextColor(intValue2);
                                    ActivitySettingBinding activitySettingBinding12 = this.binding;
                                    if (activitySettingBinding12 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                        throw null;
                                    }
                                    activitySettingBinding12.labelVersionValue.setTextColor(intValue2);
                                }
                                ActivitySettingBinding activitySettingBinding13 = this.binding;
                                if (activitySettingBinding13 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                activitySettingBinding13.titleLayout.setDarkMode(true);
                                ActivitySettingBinding activitySettingBinding14 = this.binding;
                                if (activitySettingBinding14 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                activitySettingBinding14.articlePushToggle.setDarkMode(true);
                            }
                            // Runs in both modes with darkMode as the flag, so the status bar
                            // appearance is set explicitly even when dark mode is off.
                            StatusBarUtils.Appearance.setLightStatusBar(this, darkMode);
                            // Returning here skips the missing-view exception that follows the
                            // nested checks.
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. viewId then names that view.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(viewId)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        String string = getString(R.string.notification_channel_id);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.notification_channel_id)");
        // Read again on every resume, so a channel change made while this screen was not in front
        // is seen by the next toggle event.
        this.channelEnabled = this.notificationHelper.isChannelEnabled(string);
        // Example: the flag is set and the channel is now enabled, so the toggle receives
        // setToggleState(true, true). The flag is then cleared, so later resumes leave the toggle
        // alone.
        if (this.pendingToggleRefresh) {
            ActivitySettingBinding activitySettingBinding = this.binding;
            if (activitySettingBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Unlike the calls in onCreate and in the listener, this one passes true as the second
            // argument.
            activitySettingBinding.articlePushToggle.setToggleState(this.channelEnabled, true);
            this.pendingToggleRefresh = false;
        }
    }
}
