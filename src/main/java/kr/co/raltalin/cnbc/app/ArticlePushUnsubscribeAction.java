/*
 * A Kotlin one-argument function written in Java, usable as a PushTopic. On a false result it
 * reaches the article push toggle through activity.binding at call time and turns it off.
 */
package kr.co.raltalin.cnbc.app;

import databinding.ActivitySettingBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kr.co.raltalin.cnbc.view.SettingToggleLayout;

/**
 * Result callback for the article push topic. A false result switches the article push toggle off.
 */
public final class ArticlePushUnsubscribeAction extends Lambda implements Function1 {
    public final SettingActivity activity;

    public ArticlePushUnsubscribeAction(SettingActivity activity) {
        // 1 is the arity that Lambda reports for a one-argument function.
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object topicEnabled) {
        // A true result leaves the toggle as is. setToggleState is called with suppress false.
        if (!(Boolean) topicEnabled) {
            ActivitySettingBinding binding = activity.binding;
            SettingToggleLayout articlePushToggle = binding.articlePushToggle;
            articlePushToggle.setToggleState(false, false);
        }
        // Unit is returned because the Kotlin function type declares a Unit result.
        return Unit.INSTANCE;
    }
}
