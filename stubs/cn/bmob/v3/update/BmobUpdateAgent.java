/*
 * Stand-in for Bmob's update agent, which no package registry serves: the app asks it for updates,
 * and with no Bmob server here there is never one to offer.
 */
package cn.bmob.v3.update;

import android.content.Context;

public class BmobUpdateAgent {
    public static void update(Context context) {
    }
}
