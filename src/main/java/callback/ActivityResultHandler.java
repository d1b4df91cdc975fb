/*
 * An ActivityResultCallback for MainWebActivity that maps SubWebActivity result codes onto tab
 * changes. Only 1000 and 1001 act. Any other code, including a plain cancel (0), changes nothing.
 */
package callback;

import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.nav.StartupFlow.TabUrls;
import kr.co.raltalin.cnbc.app.MainWebActivity;

/**
 * Results of screens the main screen starts. Kind 6, SubWebActivity: 1000 (home) shows the today
 * tab; 1001 (back) with a "bundle-key-url" extra selects that page's tab when it is the section or
 * biz TV URL, and else loads it in the today tab.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final Object target;
    public final int kind;

    public ActivityResultHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        MainWebActivity activity = (MainWebActivity) target;
        Intent data = result.getData();
        if (result.getResultCode() == 1000) {
            activity.selectTab(2, true);
        } else if (result.getResultCode() == 1001 && data != null
                && !TextUtils.isEmpty(data.getStringExtra("bundle-key-url"))) {
            String url = data.getStringExtra("bundle-key-url");
            // Only an exact string match with one of the two tab URLs selects a tab. For example,
            // the section URL with an added query parameter goes through pendingUrl instead.
            if (url.equals(TabUrls.getSectionUrl()) || url.equals(TabUrls.getBizTvUrl())) {
                activity.selectTabForUrl(url);
            } else {
                // pendingUrl is stored first, so it is already in place when selectTab switches to
                // the today tab at index 2.
                activity.pendingUrl = url;
                activity.selectTab(2, true);
            }
        }
    }
}
