/*
 * Stand-in for the Bmob backend SDK, which no package registry serves: only the member the app
 * calls, and it contacts no server.
 */
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    public static void initialize(Context context, String applicationId) {
    }
}
