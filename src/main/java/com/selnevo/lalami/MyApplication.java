/*
 * Keeps the running Application in a static field set in onCreate, and lazily builds one
 * preferences helper over the "myAppPrefs" file.
 */
package com.selnevo.lalami;

import android.app.Application;

import com.selnevo.lalami.util.SharePreferenceUtil;

public class MyApplication extends Application {
    private static MyApplication instance;
    private SharePreferenceUtil spUtil;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Synchronized so that callers racing on the first call still share one helper.
     */
    public synchronized SharePreferenceUtil getSpUtil() {
        if (spUtil == null) {
            spUtil = new SharePreferenceUtil(this, "myAppPrefs");
        }
        return spUtil;
    }
}
