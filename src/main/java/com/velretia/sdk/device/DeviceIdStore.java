package com.velretia.sdk.device;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.velretia.sdk.ChannelStore;
import com.velretia.sdk.SdkConstants;

import java.util.UUID;

/**
 * This device's id and the game's client id/key, one instance per process.
 */
public class DeviceIdStore {
    private static DeviceIdStore instance;

    public String clientId;
    public String clientKey;
    /**
     * The channel GDT is initialised with: the effective (first saved) channel of ChannelStore.
     */
    public String gdtChannel = "";
    public String currentDeviceId;
    public String savedDeviceId;

    /**
     * gdtChannel is picked up here while still empty, because XSDK.init saves the channel only
     * after DeviceIdStore.init.
     */
    public static synchronized DeviceIdStore getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdStore();
        }
        if (context != null && TextUtils.isEmpty(instance.gdtChannel)) {
            instance.gdtChannel = ChannelStore.getChannel(context);
        }
        return instance;
    }

    /**
     * Works out currentDeviceId once per process: the saved id, else ANDROID_ID, else a random
     * UUID.
     */
    public void init(Activity activity) {
        if (!TextUtils.isEmpty(currentDeviceId)) {
            return;
        }
        savedDeviceId = getDeviceId(activity);
        String id = savedDeviceId;
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        currentDeviceId = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    /**
     * The saved id, or "" when none.
     */
    public String getDeviceId(Activity activity) {
        return activity.getSharedPreferences(SdkConstants.deviceSpFile, Context.MODE_PRIVATE)
                .getString(SdkConstants.deviceIdKey, "");
    }

    public void saveDeviceId(Activity activity, String deviceId) {
        activity.getSharedPreferences(SdkConstants.deviceSpFile, Context.MODE_PRIVATE).edit()
                .putString(SdkConstants.deviceIdKey, deviceId).apply();
        savedDeviceId = deviceId;
    }
}
