/*
 * Runs the update check: reads the installed versionCode, posts it with the package name to the
 * version-info endpoint, then reads version_code, version_name and url from the "result" object of
 * the JSON answer. Each outcome calls the listener once: onFailure for a missing package, a
 * network or status error, a malformed answer or a version that is not newer, else onSuccess with
 * the Bundle. Network answers arrive on the main thread through HttpRequester.
 */
package com.velretia.sdk.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velretia.sdk.SdkConstants;
import com.velretia.sdk.SdkListener;
import com.velretia.sdk.XSDK;
import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.c.ResponseInfo;
import com.velretia.xutils.http.RequestParams;
import com.velretia.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server about the installed version: onSuccess with version_code, version_name and url
 * when a newer one exists, else onFailure with XSDK.UPDATE_NET_ERROR, UPDATE_CHECK_VERSION_FAILURE
 * or UPDATE_NO_NEW_VERSION.
 */
public class UpdateChecker {
    /**
     * One shared instance; check keeps no state between calls, so overlapping checks do not
     * interfere.
     */
    private static final UpdateChecker instance = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return instance;
    }

    public void check(Activity activity, final SdkListener listener) {
        final int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            listener.onFailure(XSDK.UPDATE_CHECK_VERSION_FAILURE, "读取版本失败");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("package", activity.getPackageName());
        params.add("version_code", String.valueOf(installed));
        new HttpRequester().send(HttpMethod.POST, SdkConstants.defaultApiUrl + SdkConstants.versionInfoPath, params,
                new RequestCallback() {
                    @Override
                    public void onFailure(HttpException error, String errorMsg) {
                        listener.onFailure(XSDK.UPDATE_NET_ERROR, errorMsg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo response) {
                        Bundle bundle = new Bundle();
                        try {
                            // getJSONObject and getInt throw when "result" or version_code is
                            // missing, while version_name and url fall back to empty strings
                            // through optString.
                            JSONObject result = new JSONObject(response.result).getJSONObject("result");
                            bundle.putInt("version_code", result.getInt("version_code"));
                            bundle.putString("version_name", result.optString("version_name"));
                            bundle.putString("url", result.optString("url"));
                        } catch (JSONException e) {
                            listener.onFailure(XSDK.UPDATE_CHECK_VERSION_FAILURE, "版本信息读取失败");
                            return;
                        }
                        // Equal counts as no update: with installed 5, a server version_code of 5
                        // reports UPDATE_NO_NEW_VERSION and 6 reports onSuccess.
                        if (bundle.getInt("version_code") <= installed) {
                            listener.onFailure(XSDK.UPDATE_NO_NEW_VERSION, "已是最新版本");
                        } else {
                            listener.onSuccess(bundle);
                        }
                    }
                });
    }
}
