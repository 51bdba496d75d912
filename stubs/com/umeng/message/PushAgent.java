/*
 * Stand-in for Umeng's push agent, which no package registry serves: it reaches no push server and
 * only keeps what it was told, push on or off and the aliases, so that a test can read it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.b.a_2;

import org.json.JSONException;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private boolean enabled;
    private final Set<String> aliases = new LinkedHashSet<String>();

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent for each application, as the SDK keeps one for the process. */
    public static synchronized PushAgent getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PushAgent(application);
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean addAlias(String alias, String type) throws a_2.e_2, JSONException {
        return aliases.add(type + ":" + alias);
    }

    public synchronized boolean removeAlias(String alias, String type) throws a_2.e_2, JSONException {
        return aliases.remove(type + ":" + alias);
    }

    public synchronized Set<String> getAliases() {
        return new LinkedHashSet<String>(aliases);
    }
}
