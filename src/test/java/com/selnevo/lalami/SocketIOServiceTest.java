/*
 * Runs SocketIOService against a real Node message server on a free port. A second client,
 * connected as bob, checks how many of alice's sockets each message reaches.
 * Config.socketServerUrl is rewritten before the service starts so that the service dials this
 * server. Each test starts and stops its own server and sender.
 */
package com.selnevo.lalami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.selnevo.lalami.config.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
public class SocketIOServiceTest {
    private Process server;
    private Socket sender;

    /** Starts the message server of stubs/ on a free port and points the setting at it. */
    @Before
    public void startServer() throws Exception {
        server = new ProcessBuilder("node", "stubs/message-server.js", "0").redirectErrorStream(true).start();
        // The server's first output line is "listening on" followed by the port, since port 0 asks
        // for any free one.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        Config.socketServerUrl = "http://localhost:" + line.substring("listening on ".length());
        IO.Options options = new IO.Options();
        options.query = "user=bob";
        sender = IO.socket(Config.socketServerUrl, options).connect();
    }

    @After
    public void stopServer() {
        sender.close();
        server.destroy();
    }

    /** Sends one message to alice until the server has delivered it to the expected number of her sockets. */
    private void sendUntilDelivered(int sockets) throws Exception {
        // With capacity one, offer drops any extra ack instead of blocking the socket thread.
        BlockingQueue<Object> delivered = new ArrayBlockingQueue<Object>(1);
        // Resends every 100 ms for up to 10 seconds, since alice's connection may not be up yet
        // and early sends reach fewer sockets.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // The server's ack carries, as its first argument, the number of alice's sockets it
            // delivered to.
            sender.emit("sendMsg", new JSONObject().put("to", "alice"), (Ack) args -> delivered.offer(args[0]));
            Object count = delivered.poll(2, TimeUnit.SECONDS);
            if (count != null && ((Number) count).intValue() == sockets) {
                return;
            }
        }
        throw new AssertionError("the server never delivered to " + sockets + " socket(s) of alice");
    }

    @Test
    public void relaysEachMessageAsTheSavedUserOverOneConnectionUntilDestroyed() throws Exception {
        Context application = RuntimeEnvironment.getApplication();
        application.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE).edit().putString("user", "alice").commit();
        ServiceController<SocketIOService> service = Robolectric.buildService(SocketIOService.class).create();
        // Two starts must still open only one connection, so delivery counts 1, not 2.
        service.startCommand(0, 1);
        service.startCommand(0, 2);

        sendUntilDelivered(1);
        List<Intent> broadcasts;
        // The broadcast is sent from the socket's listener thread, so the test waits up to 5
        // seconds for it.
        for (long end = System.currentTimeMillis() + 5000;
                (broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).isEmpty()
                        && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(1, broadcasts.size());
        assertEquals("com.selnevo.lalami.receivemsg", broadcasts.get(0).getAction());
        assertTrue(broadcasts.get(0).getBooleanExtra("hasNewMessage", false));

        service.destroy();
        // After destroy, the server must find no socket of alice left.
        sendUntilDelivered(0);
    }
}
