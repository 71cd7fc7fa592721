/*
 * Hosts a game screen on the SDK: onCreate fills an InitInfo and passes it to XSDK.init, and login
 * is called only from init's onSuccess, so it never starts before init has answered. Resume, stop
 * and activity results are passed on to the XSDK singleton. Printer is the listener for both calls
 * and prints each answer tagged with its call name.
 */
package com.velretia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velretia.sdk.InitInfo;
import com.velretia.sdk.SdkListener;
import com.velretia.sdk.XSDK;

/** A game's Activity: starts the SDK, logs in once it is ready, forwards its lifecycle. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitInfo info = new InitInfo();
        info.clientId = "1001";
        info.clientKey = "example-key";
        info.channel = "c7";
        XSDK.getInstance().init(this, info, new Printer("init") {
            @Override
            public void onSuccess(Bundle bundle) {
                // Calling super first prints the init answer before login starts.
                super.onSuccess(bundle);
                // GameActivity.this is needed because plain this here is the anonymous listener.
                XSDK.getInstance().login(GameActivity.this, new Printer("login"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        XSDK.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XSDK.getInstance().onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the SDK sees every result that reaches this activity.
        XSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /** Prints each answer the SDK gives. */
    static class Printer implements SdkListener {
        private final String call;

        Printer(String call) {
            this.call = call;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            System.out.println(call + " onSuccess " + bundle);
        }

        @Override
        public void onFailure(int code, String msg) {
            System.out.println(call + " onFailure " + code + " " + msg);
        }
    }
}
