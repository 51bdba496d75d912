package com.selnevo.lalami.config;

public class Config {
    /** The app's own Bmob application id: a placeholder, to be replaced with the id from the Bmob console. */
    public static final String applicationId = "your-bmob-application-id";
    /** URL of the Socket.IO message server that SocketIOService connects to. */
    public static String socketServerUrl = "http://localhost:3000";
}
