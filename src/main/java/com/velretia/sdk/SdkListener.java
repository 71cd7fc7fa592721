package com.velretia.sdk;

import android.os.Bundle;

/**
 * Answers a game's call into the SDK.
 */
public interface SdkListener {
    void onSuccess(Bundle bundle);

    void onFailure(int code, String msg);
}
