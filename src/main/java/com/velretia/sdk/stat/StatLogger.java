/*
 * Builds statistics requests and posts them: log turns an event code plus up to four known Bundle
 * entries into parameters, and send, which AppStateReporter also uses, appends the client and
 * device ids before posting.
 */
package com.velretia.sdk.stat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.velretia.sdk.ClientConstants;
import com.velretia.sdk.SdkConstants;
import com.velretia.sdk.XSDK;
import com.velretia.sdk.device.DeviceIdStore;
import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.http.RequestParams;
import com.velretia.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Event reports (XSDK.OPEN_APP ... LEVEL_UP) to the statistics service.
 */
public class StatLogger {
    /**
     * Only these Bundle keys are copied into an event report; any other entry is ignored.
     */
    private static final String[] KEYS = {XSDK.LOG_KEY_SERVERID, XSDK.LOG_KEY_ROLEID,
            XSDK.LOG_KEY_ROLENAME, XSDK.LOG_KEY_LEVEL};

    public static void log(Activity activity, int event, Bundle bundle) {
        RequestParams params = new RequestParams();
        params.add("event", String.valueOf(event));
        for (String key : KEYS) {
            // A null bundle is allowed and gives an event-only report, and a key with a null value
            // is left out instead of being sent as "null".
            Object value = bundle == null ? null : bundle.get(key);
            if (value != null) {
                params.add(key, String.valueOf(value));
            }
        }
        send(activity, params);
    }

    /**
     * Adds client_id and device_id and posts to SdkConstants.dcsUrl; the answer is ignored.
     */
    static void send(Context context, RequestParams params) {
        params.add("client_id", ClientConstants.clientId);
        params.add("device_id", DeviceIdStore.getInstance(context).currentDeviceId);
        new HttpRequester().send(HttpMethod.POST, SdkConstants.dcsUrl, params, new RequestCallback());
    }
}
