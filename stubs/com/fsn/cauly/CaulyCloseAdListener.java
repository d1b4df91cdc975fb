// Stand-in for the Cauly ad SDK's CaulyCloseAdListener. The Cauly SDK is not served from any
// registry this project can reach, and its ad service cannot be had, so the app builds against
// this.
package com.fsn.cauly;

/**
 * Receives the events of a {@link CaulyCloseAd}. This stand-in loads no ad, so it raises none of
 * them.
 */
public interface CaulyCloseAdListener {

    void onShowedCloseAd(CaulyCloseAd ad, boolean isChargeableAd);

    void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errorCode, String errorMessage);

    void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargeableAd);

    void onLeftClicked(CaulyCloseAd ad);

    void onRightClicked(CaulyCloseAd ad);

    void onLeaveCloseAd(CaulyCloseAd ad);
}
