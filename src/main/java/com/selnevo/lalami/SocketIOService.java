/*
 * Opens one Socket.IO connection on the first start command, identified by the user saved in
 * "myAppPrefs". It turns every "receivemsg" event into an intent broadcast, and disconnects when
 * the service is destroyed.
 */
package com.selnevo.lalami;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnevo.lalami.config.Config;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Keeps one Socket.IO connection to the message server as the saved user, and turns each incoming
 * message into the new-message broadcast that CordovaApp listens for.
 */
public class SocketIOService extends Service {
    private Socket socket;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands skip setup, so repeated starts reuse the one connection.
        if (socket == null) {
            String user = getSharedPreferences("myAppPrefs", MODE_PRIVATE).getString("user", "");
            IO.Options options = new IO.Options();
            options.query = "user=" + user;
            try {
                socket = IO.socket(Config.socketServerUrl, options);
            } catch (URISyntaxException e) {
                Log.e("SocketIOService", "bad message server URL " + Config.socketServerUrl, e);
                // The socket stays null, so a later start command tries again, and not being
                // sticky keeps the system from restarting the service by itself.
                return START_NOT_STICKY;
            }
            socket.on("receivemsg", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Intent broadcast = new Intent("com.selnevo.lalami.receivemsg");
                    broadcast.putExtra("hasNewMessage", true);
                    sendBroadcast(broadcast);
                }
            });
            socket.connect();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when setup never ran or the URL was rejected.
        if (socket != null) {
            socket.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
