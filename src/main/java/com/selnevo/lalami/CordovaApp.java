/*
 * A Cordova activity that starts the Bmob, analytics, push and update services, loads the launch
 * page in a custom web view, and passes Android events on to page JavaScript. An intent with
 * hasNewMessage set opens the contact page, and the "receivemsg" broadcast calls __showNewMessage.
 * Two seconds after launch, a handler starts checking shared preferences every five seconds until
 * a "user" string is stored, then starts the socket service. onDestroy stops this polling and
 * unregisters the receiver.
 */
package com.selnevo.lalami;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.update.BmobUpdateAgent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.b.a_2;
import com.selnevo.lalami.config.Config;
import com.selnevo.lalami.ui.SimonWebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

public class CordovaApp extends CordovaActivity {
    SharedPreferences SharedPref;
    /**
     * Holds the last flag read, which launch intents, new intents and broadcasts all overwrite.
     */
    private Boolean hasNewMessage;
    private PushAgent mPushAgent;
    private Handler handler = new Handler();
    private Runnable task = new Runnable(){
        public void run() {
            // Reads preferences again on each run so it sees a user saved after launch.
            SharedPref = getApplicationContext().getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
            if(SharedPref.getString("user","").equals("")){
                // A missing or empty "user" makes the same runnable run again later. Once a user
                // is present it stops rescheduling itself, so the service starts once per polling
                // chain.
                handler.postDelayed(this, 5000);
            }else{
                Intent intent=new Intent("com.selnevo.lalami.SocketIOService");
                // Setting the package makes the service intent explicit, which Android 5 and later
                // require for startService.
                intent.setPackage(getPackageName());
                startService(intent);
            }
        }
    };
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*------------bmob---------------*/
        Bmob.initialize(this, Config.applicationId);
        MobclickAgent.openActivityDurationTrack(false);
        mPushAgent = PushAgent.getInstance(this);
        // Push is enabled and the alias task run only when the stored setting allows push
        // notifications. Otherwise push is disabled.
        if (MyApplication.getInstance().getSpUtil().isAllowPushNotify()) {
            mPushAgent.enable();
            new SetAliasTask().execute();
        }else{
            mPushAgent.disable();
        }
        BmobUpdateAgent.update(this);

        /*------------注册动态广播---------------*/
        IntentFilter newMsgFilter = new IntentFilter();
        newMsgFilter.addAction("com.selnevo.lalami.receivemsg");
        // Registered here and unregistered in onDestroy. This pair must stay balanced, or
        // unregisterReceiver throws.
        registerReceiver(newMsgReceiver, newMsgFilter);

        // init() runs before loadUrl and handleMessageArrived because both use appView, which this
        // setup creates through makeWebView.
        init();
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CordovaWebView.setWebContentsDebuggingEnabled(true);
        }
        loadUrl(launchUrl);
        handleMessageArrived(getIntent());
        handler.postDelayed(task, 2000);
    }

    @Override
    public void init() {
        super.init();
    }
    /**
     * 继承重写此函数
     */
    @Override
    protected CordovaWebView makeWebView() {
        // Cordova uses the returned view as appView, so every sendJavascript call here goes
        // through SimonWebView.
        return new SimonWebView(this);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent (intent);
        handleMessageArrived(intent);
    }

    void handleMessageArrived(Intent intent) {
        hasNewMessage = intent.getBooleanExtra("hasNewMessage", false);
        if(hasNewMessage){
            appView.sendJavascript("__goTo('page/contact.html')");
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(task);
        unregisterReceiver(newMsgReceiver);
        super.onDestroy();
    }

    //广播
    private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MainActivity", "接收系统动态注册广播消息");
            hasNewMessage = intent.getBooleanExtra("hasNewMessage", false);
            if(hasNewMessage){
                appView.sendJavascript("__showNewMessage()");
            }
        }
    };

    private class SetAliasTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }
        protected String doInBackground(String... params) {
            try {
                // Runs on a background thread. The alias is removed and then added again, and any
                // failure is only printed, so the task always returns null.
                mPushAgent.removeAlias("objectId","QQ");
                mPushAgent.addAlias("objectId","QQ");
            } catch (a_2.e_2 e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        protected void onProgressUpdate(Integer... progress) {

        }
        protected void onPostExecute(String result) {

        }
        protected void onCancelled() {

        }
    }
}
