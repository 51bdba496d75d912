package com.selnevo.lalami.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private final SharedPreferences sp;

    public SharePreferenceUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Push is allowed until the user has refused it. */
    public boolean isAllowPushNotify() {
        return sp.getBoolean("allowPushNotify", true);
    }
}
