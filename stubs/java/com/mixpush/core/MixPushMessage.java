// Stand-in for the push SDK class com.mixpush.core.MixPushMessage (a message delivered by the
// push service). Plain data holder; no push service behind it.
package com.mixpush.core;

/**
 * A push message: notification title and content, the app's payload, and the platform that
 * delivered it.
 */
public class MixPushMessage {
    private final String title;
    private final String content;
    private final String payload;
    private String platform;

    public MixPushMessage(String title, String content, String payload) {
        this.title = title;
        this.content = content;
        this.payload = payload;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "MixPushMessage{title='" + title + "', content='" + content + "', payload='" + payload
                + "', platform='" + platform + "'}";
    }
}
