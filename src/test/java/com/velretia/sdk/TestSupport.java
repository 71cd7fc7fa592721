package com.velretia.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.velretia.stub.SdkServerStub;

import java.util.function.BooleanSupplier;

/**
 * Shared test helpers. Call server() before any SDK class runs (some copy the URLs when they load).
 * Statics (singletons, this server) live as long as Robolectric's sandbox, i.e. across tests.
 */
public class TestSupport {
    private static SdkServerStub server;

    /** The SDK server stand-in on 127.0.0.1 (started once); SdkConstants' URL fields point at it. */
    public static synchronized SdkServerStub server() {
        if (server == null) {
            server = SdkServerStub.start();
        }
        String url = server.url();
        SdkConstants.apiBaseUrl = url;
        SdkConstants.defaultApiUrl = url;
        SdkConstants.apiBackupUrl = url;
        SdkConstants.apiSecondaryUrl = url;
        SdkConstants.dcsUrl = url + "dcs/";
        SdkConstants.miniAppUrl = url + "mini/";
        return server;
    }

    /** Idles the main looper until c holds; fails after 10 s. */
    public static void until(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        fail("condition not met within 10 s");
    }

    /** Records an SdkListener's answers (the last of each kind) and counts them. */
    public static class Answers implements SdkListener {
        public Bundle success;
        public Integer failCode;
        public String failMsg;
        public int calls;

        @Override
        public void onSuccess(Bundle bundle) {
            calls++;
            success = bundle;
        }

        @Override
        public void onFailure(int code, String msg) {
            calls++;
            failCode = code;
            failMsg = msg;
        }
    }
}
