package com.velretia.xutils.util;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentUtils {
    /**
     * The WebView's default user agent, or the system http agent when WebView is unavailable.
     */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            return System.getProperty("http.agent", "");
        }
    }
}
