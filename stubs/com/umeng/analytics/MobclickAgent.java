/*
 * Stand-in for Umeng analytics, which no package registry serves: only the member the app calls,
 * and it reports nothing anywhere.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public static void openActivityDurationTrack(boolean enabled) {
    }
}
