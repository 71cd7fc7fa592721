package com.velretia.sdk;

/**
 * What a game hands to XSDK.init.
 */
public class InitInfo {
    public String clientId;
    public String clientKey;
    public String channel;
}
