/* Stand-in for the Umeng analytics SDK (not served): keeps the channel name, sends nothing. */
package com.umeng.analytics;

public class AnalyticsConfig {

    private static String channel;

    private AnalyticsConfig() {
    }

    public static void setChannel(String channelName) {
        channel = channelName;
    }
}
