package com.velretia.sdk.xwan;

/**
 * Told of each account registered through the SDK.
 */
public interface RegistListener {
    void onRegist(String uid, String username);
}
