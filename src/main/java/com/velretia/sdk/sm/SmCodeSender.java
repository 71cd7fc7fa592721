package com.velretia.sdk.sm;

import android.content.Context;

import com.velretia.sdk.ClientConstants;
import com.velretia.sdk.SdkConstants;
import com.velretia.sdk.device.DeviceIdStore;
import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.http.RequestParams;
import com.velretia.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Sends this device's id to the SM check once the server says the user is not checked yet.
 */
public class SmCodeSender {
    public void send(Context context) {
        RequestParams params = new RequestParams();
        params.add("client_id", ClientConstants.clientId);
        params.add("device_id", DeviceIdStore.getInstance(context).currentDeviceId);
        new HttpRequester().send(HttpMethod.POST, SdkConstants.defaultApiUrl + SdkConstants.checkSmPath,
                params, new RequestCallback());
    }
}
