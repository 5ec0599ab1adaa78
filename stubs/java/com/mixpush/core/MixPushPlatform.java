// Stand-in for the push SDK class com.mixpush.core.MixPushPlatform (the push platform an app
// registered with, and its registration id). Plain data holder.
package com.mixpush.core;

/**
 * Registration with one push platform.
 */
public class MixPushPlatform {
    private final String platformName;
    private final String regId;

    public MixPushPlatform(String platformName, String regId) {
        this.platformName = platformName;
        this.regId = regId;
    }

    public String getPlatformName() {
        return platformName;
    }

    @Override
    public String toString() {
        return "MixPushPlatform{platformName='" + platformName + "', regId='" + regId + "'}";
    }
}
