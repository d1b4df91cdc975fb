// Stand-in for the Cauly ad SDK's CaulyCloseAd, the ad shown when the app is closed. The Cauly
// SDK is not served from any registry this project can reach, and its ad service cannot be had.
// No ad service is rebuilt here: this stand-in never loads an ad, so isModuleLoaded() is always
// false and the app takes its own exit dialog instead.
package com.fsn.cauly;

import android.app.Activity;

/**
 * A close ad that never loads. It keeps the ad info and listener it is given, but with no ad
 * service there is never an ad to fetch, show or report on.
 */
public class CaulyCloseAd {

    private CaulyAdInfo adInfo;
    private CaulyCloseAdListener listener;

    public CaulyCloseAd() {
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setCloseAdListener(CaulyCloseAdListener listener) {
        this.listener = listener;
    }

    /**
     * Would fetch an ad for the activity; with no ad service it does nothing.
     */
    public void resume(Activity activity) {
    }

    /**
     * Whether an ad is loaded and ready to show. Never, in this stand-in.
     */
    public boolean isModuleLoaded() {
        return false;
    }

    /**
     * Shows the loaded ad over the activity. Nothing is ever loaded, so nothing is shown.
     */
    public void show(Activity activity) {
    }
}
