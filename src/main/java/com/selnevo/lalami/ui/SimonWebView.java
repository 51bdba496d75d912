/*
 * Adds nothing to CordovaWebView: the constructor only forwards the context.
 */
package com.selnevo.lalami.ui;

import android.content.Context;

import org.apache.cordova.CordovaWebView;

public class SimonWebView extends CordovaWebView {
    public SimonWebView(Context context) {
        super(context);
    }
}
