/*
 * A Cordova plugin that answers the "sendMsg" action with an empty success callback and returns
 * true for every action, known or not.
 */
package com.selnevo.lalami;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class BmobUserService  extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("sendMsg")) {
            callbackContext.success();
        }

        return true;
    }
}
