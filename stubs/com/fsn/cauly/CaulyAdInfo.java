// Stand-in for the Cauly ad SDK's CaulyAdInfo. The Cauly SDK is not served from any registry
// this project can reach, and its ad service cannot be had, so the app builds against this.
package com.fsn.cauly;

/**
 * The settings an ad is requested with. Here that is only the app code the builder was given.
 */
public class CaulyAdInfo {

    private final String appCode;

    CaulyAdInfo(String appCode) {
        this.appCode = appCode;
    }
}
