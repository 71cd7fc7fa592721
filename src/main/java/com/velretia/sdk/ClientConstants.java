package com.velretia.sdk;

/**
 * The game's client id and key, set by XSDK.init.
 */
public class ClientConstants {
    public static String clientId = "";
    public static String clientKey = "";
}
