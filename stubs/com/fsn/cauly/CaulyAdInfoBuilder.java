// Stand-in for the Cauly ad SDK's CaulyAdInfoBuilder. The Cauly SDK is not served from any
// registry this project can reach, and its ad service cannot be had, so the app builds against
// this.
package com.fsn.cauly;

/**
 * Builds a {@link CaulyAdInfo} for one app code.
 */
public class CaulyAdInfoBuilder {

    private final String appCode;

    public CaulyAdInfoBuilder(String appCode) {
        this.appCode = appCode;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo(appCode);
    }
}
