/*
 * Sends the details gathered by DeviceInfo as query parameters of a GET request. The request goes
 * to the register path or the pay path under the mini-app base URL, with a matching callback. The
 * context comes from the argument when it is given, and otherwise from the one stored by
 * setContext. A type matching neither constant sends nothing.
 */
package com.velretia.sdk.xwan;

import android.content.Context;

import com.velretia.sdk.ClientConstants;
import com.velretia.sdk.SdkConstants;
import com.velretia.sdk.XSDK;
import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.http.RequestParams;
import com.velretia.xutils.http.client.HttpRequest.HttpMethod;

public class XwanApi {
	public static String registType = "regist";
	public static String payType = "pay";

	public static Context appContext = null;

	/**
	 * Kept between calls: a later call with a null context reuses these values without reloading
	 * them.
	 */
	private static DeviceInfo deviceInfo = null;

	/**
	 * Copied once, when the class initializes.
	 */
	static String baseUrl = SdkConstants.miniAppUrl;

	public static void setContext(Context context) {
		appContext = context;
	}

	public static void request(Context context, String type) {
		if (context != null) {
			deviceInfo = DeviceInfo.getInstance(context);
		}
		if (deviceInfo == null) {
			if (appContext == null) {
				return;
			}
			deviceInfo = DeviceInfo.getInstance(appContext);
		}

		if (deviceInfo == null) {
			appContext = XSDK.getInstance().getActivity();
			if (appContext == null) {
				return;
			}
			deviceInfo = DeviceInfo.getInstance(appContext);
		}

		HttpRequester requester = new HttpRequester();
		RequestParams params = new RequestParams();

		params.add("imei", deviceInfo.imeiHash);
		// The "imei" parameter carries the hash, while "uuid" carries the unhashed IMEI.
		params.add("uuid", deviceInfo.imei);
		params.add("androidid", deviceInfo.androidId);
		params.add("mac", deviceInfo.macAddress);
		params.add("openudid", deviceInfo.openUdid);
		params.add("ip", deviceInfo.ipAddress);
		params.add("os", deviceInfo.osType);
		params.add("ua", deviceInfo.userAgent);
		params.add("cliendid", ClientConstants.clientId);
		// Compared with equals on type, so a null type throws NullPointerException here.
		if (type.equals(registType)) {
			String url = baseUrl+SdkConstants.quickRegPath;
			requester.send(HttpMethod.GET, url, params,
					new RegisterCallback(requester, params));

		} else if (type.equals(payType)) {
			String url = baseUrl + SdkConstants.quickPayPath;
			requester.send(HttpMethod.GET, url, params, new PayCallback(requester,
					params));
		}
	}

	/**
	 * Sends the same kind of GET to any URL, using the default callback instead of the register or
	 * pay one.
	 */
	static void sendGetRequest(HttpRequester requester, RequestParams params,
			String url) {
		requester.send(HttpMethod.GET, url, params, new DefaultCallback());
	}
}
