/*
 * Robolectric tests that drive CordovaApp through its lifecycle and watch it from outside: the
 * loaded page, the push agent's state, started services, registered receivers and the JavaScript
 * queued on Cordova's bridge. Helpers start the activity, reach the bridge of the view with id 100
 * by reflection, and open the page side of that bridge. Queued JavaScript can then be read back
 * with the returned secret. Preferences are written to the same "myAppPrefs" file that the app and
 * SocketIOService read.
 */
package com.selnevo.lalami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.selnevo.lalami.ui.SimonWebView;
import com.umeng.message.PushAgent;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CordovaAppTest {
    private static final String PAGE = "file:///android_asset/www/index.html";

    private final MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApplication = shadowOf(application);

    private ActivityController<CordovaApp> start() {
        // setup() takes the activity through create, start and resume, so its launch work has run.
        return Robolectric.buildActivity(CordovaApp.class).setup();
    }

    /** Starts the page's side of Cordova's bridge, as cordova.js does, and returns its secret. */
    private static int startBridge(CordovaBridge bridge) {
        // The reply to the "gap_init:0" prompt is the secret that later jsRetrieveJsMessages and
        // jsExec calls must pass.
        return Integer.parseInt(bridge.promptOnJsPrompt(PAGE, "", "gap_init:0"));
    }

    private static CordovaBridge bridgeOf(CordovaApp app) throws Exception {
        // The field is declared on CordovaWebView, so it is looked up there and not on
        // SimonWebView.
        Field field = CordovaWebView.class.getDeclaredField("bridge");
        field.setAccessible(true);
        return (CordovaBridge) field.get(app.findViewById(100));
    }

    private SharedPreferences preferences() {
        return application.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Records the last value passed to WebView.setWebContentsDebuggingEnabled in a static flag,
     * which stays false if the app never calls it.
     */
    @Implements(WebView.class)
    public static class DebuggingRecordingWebView extends ShadowWebView {
        static boolean debuggingEnabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debuggingEnabled = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingRecordingWebView.class)
    public void startLoadsTheLaunchPageIntoASimonWebView() {
        CordovaApp app = start().get();
        CordovaWebView view = app.findViewById(100);
        assertTrue(view instanceof SimonWebView);
        // Drains queued main-looper work so that a load posted there has happened before the URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf(view).getLastLoadedUrl();
        System.out.println("CordovaApp loaded " + loaded + " into " + view.getClass().getName());
        assertEquals(PAGE, loaded);
        assertFalse("a release build leaves remote debugging off", DebuggingRecordingWebView.debuggingEnabled);
    }

    @Test
    public void pushIsOnAndTheAliasRegisteredUntilTheSettingIsRefused() throws Exception {
        start();
        PushAgent pushAgent = PushAgent.getInstance(application);
        assertTrue(pushAgent.isEnabled());
        // Allows up to 5 seconds for the alias to appear, draining the main looper and sleeping so
        // that work on other threads can finish.
        for (long end = System.currentTimeMillis() + 5000; pushAgent.getAliases().isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // addAlias stores each entry as type, a colon and then the alias, so the set must hold
        // exactly this one entry.
        assertEquals(Collections.singleton("QQ:objectId"), pushAgent.getAliases());
    }

    @Test
    public void refusedPushSettingTurnsPushOffWithoutAlias() throws Exception {
        preferences().edit().putBoolean("allowPushNotify", false).commit();
        PushAgent pushAgent = PushAgent.getInstance(application);
        // Turning push on first shows that start() actively disables it, not merely that it was
        // never enabled.
        pushAgent.enable();
        start();
        shadowOf(Looper.getMainLooper()).idle();
        // A short wait lets any late alias registration show up before checking that none
        // happened.
        Thread.sleep(200);
        assertFalse(pushAgent.isEnabled());
        assertTrue(pushAgent.getAliases().isEmpty());
    }

    @Test
    public void newMessageIntentOpensTheContactsPage() throws Exception {
        ActivityController<CordovaApp> controller = start();
        CordovaBridge bridge = bridgeOf(controller.get());
        int secret = startBridge(bridge);

        // An intent without the extra must queue no JavaScript.
        controller.newIntent(new Intent(application, CordovaApp.class));
        assertNull(bridge.jsRetrieveJsMessages(secret, false));

        controller.newIntent(new Intent(application, CordovaApp.class).putExtra("hasNewMessage", true));
        // Cordova prefixes each queued message with its length: J__goTo('page/contact.html') is 28
        // characters.
        assertEquals("28 J__goTo('page/contact.html')", bridge.jsRetrieveJsMessages(secret, false));
    }

    @Test
    public void newMessageBroadcastShowsTheMarkUntilDestroyed() throws Exception {
        ActivityController<CordovaApp> controller = start();
        CordovaBridge bridge = bridgeOf(controller.get());
        int secret = startBridge(bridge);

        // A broadcast whose flag is false must queue nothing.
        application.sendBroadcast(new Intent("com.selnevo.lalami.receivemsg").putExtra("hasNewMessage", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bridge.jsRetrieveJsMessages(secret, false));

        application.sendBroadcast(new Intent("com.selnevo.lalami.receivemsg").putExtra("hasNewMessage", true));
        shadowOf(Looper.getMainLooper()).idle();
        // 19 is the length of J__showNewMessage().
        assertEquals("19 J__showNewMessage()", bridge.jsRetrieveJsMessages(secret, false));

        controller.destroy();
        // After destroy, no receiver may remain registered for the action.
        assertFalse(shadowApplication.hasReceiverForIntent(new Intent("com.selnevo.lalami.receivemsg")));
    }

    @Test
    public void socketServiceStartsOnceAfterAUserIsSaved() {
        start();
        // Two seconds with no user saved must start nothing, and an empty user next counts as
        // none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowApplication.peekNextStartedService());

        preferences().edit().putString("user", "").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowApplication.peekNextStartedService());

        preferences().edit().putString("user", "alice").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The start intent names the service by action and is limited to this app's package.
        Intent started = shadowApplication.getNextStartedService();
        assertEquals("com.selnevo.lalami.SocketIOService", started.getAction());
        assertEquals(application.getPackageName(), started.getPackage());

        // Twenty more seconds without a second start show that the check stopped after the first
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowApplication.peekNextStartedService());
    }

    @Test
    public void destroyedActivityStopsPollingForAUser() {
        // Destroying right after start must end the check for a saved user, so saving one
        // afterwards starts nothing.
        start().destroy();
        preferences().edit().putString("user", "alice").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowApplication.peekNextStartedService());
    }

    @Test
    public void pluginSendMsgCallsBackSuccessAndOtherActionsGetNoCallback() throws Exception {
        CordovaBridge bridge = bridgeOf(start().get());
        int secret = startBridge(bridge);

        String reply = bridge.jsExec(secret, "BmobUserService", "sendMsg", "cb1", "[]");
        // jsExec returns the queued result, ending in S01 cb1 sOK: success, keepCallback off,
        // status OK, callback cb1 and the string OK.
        assertTrue(reply, reply.endsWith("S01 cb1 sOK"));

        // Any other action queues no result at all.
        assertNull(bridge.jsExec(secret, "BmobUserService", "other", "cb2", "[]"));
    }
}
