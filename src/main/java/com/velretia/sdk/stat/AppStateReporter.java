/*
 * Wraps an app state code in a "state" parameter and hands it to StatLogger.send, which adds the
 * ids and posts it.
 */
package com.velretia.sdk.stat;

import android.app.Activity;

import com.velretia.xutils.http.RequestParams;

/**
 * App state reports: 2 resume, 3 stop, 4 release.
 */
public class AppStateReporter {
    public static void report(Activity activity, int state) {
        RequestParams params = new RequestParams();
        params.add("state", String.valueOf(state));
        StatLogger.send(activity, params);
    }
}
