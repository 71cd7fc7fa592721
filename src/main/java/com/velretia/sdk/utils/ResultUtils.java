package com.velretia.sdk.utils;

import android.content.Context;

import com.velretia.sdk.SdkConstants;

/**
 * Reads the status code out of a failed request's message ("401 ...") and keeps the last failure.
 */
public class ResultUtils {
    /**
     * The leading number of the message, or 0 when it has none.
     */
    public static int parseCode(String errorMsg) {
        if (errorMsg == null) {
            return 0;
        }
        int end = 0;
        while (end < errorMsg.length() && end < 9 && Character.isDigit(errorMsg.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(errorMsg.substring(0, end));
    }

    public static String getMessage(Context context, int code) {
        return code >= 500 ? "服务器繁忙，请稍后再试（" + code + "）" : "请求失败（" + code + "）";
    }

    public static void saveResult(Context context, String username, String errorMsg, int code) {
        context.getSharedPreferences(SdkConstants.userSpFile, Context.MODE_PRIVATE).edit()
                .putString("last_result_user", username).putString("last_result_msg", errorMsg)
                .putInt("last_result_code", code).apply();
    }
}
