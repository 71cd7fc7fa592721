/*
 * Gathers device identifiers and network details into public string fields. The IMEI, the Android
 * ID and the MAC address are each hashed with the default hasher before they are stored. One
 * static instance is kept, but getInstance reloads every field on each call, using the context it
 * is given. The MAC address comes from WifiInfo below Android M and from the wlan0 network
 * interface from M onward. Its colons are removed before it is hashed.
 */
package com.velretia.sdk.xwan;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velretia.xutils.digest.DefaultHasher;
import com.velretia.xutils.digest.Hasher;
import com.velretia.xutils.util.UserAgentUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {
	public String imeiHash = "";

	public String imei = "";

	public String androidId = "";

	public String macAddress = "";

	public String openUdid = "";

	public String ipAddress = "";

	public String osType = "";

	public String userAgent = "";

	private Hasher hasher = new DefaultHasher();

	private static DeviceInfo instance = null;

	public DeviceInfo(Context context) {
		loadDeviceInfo(context);
	}

	/**
	 * The constructor already loads the fields, so the first call loads them twice. Later calls
	 * refresh the cached object from the new context.
	 */
	public static DeviceInfo getInstance(Context context) {
		if (null == instance) {
			instance = new DeviceInfo(context);
		}
		instance.loadDeviceInfo(context);
		return instance;
	}

	private String formatIpAddress(int ipAddress) {
		return ((ipAddress >> 0) & 0xff) + "." + ((ipAddress >> 8) & 0xff)
				+ "." + ((ipAddress >> 16) & 0xff) + "."
				+ ((ipAddress >> 24) & 0xff);
	}

	/**
	 * Returns an empty string for a null context but null when connection info cannot be read.
	 * Letters are uppercased with an English locale so the result does not change with the device
	 * language.
	 */
	public static String getWifiMacAddress(Context context) {
		if (context == null) {
			return "";
		}
		WifiManager mWifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = null;
		try {
			wifi = mWifi.getConnectionInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (wifi == null) {
			return null;
		}
		String macAddr = wifi.getMacAddress();
		if (!TextUtils.isEmpty(macAddr)) {
			macAddr = macAddr.toUpperCase(Locale.ENGLISH);
		}
		return macAddr;
	}

	/**
	 * Only the interface named wlan0 counts. The result is an empty string when that interface is
	 * absent, has no hardware address, or enumeration throws.
	 */
	public static String getWlanMacAddress() {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equals("wlan0")) {
					continue;
				}
				byte[] mac = intf.getHardwareAddress();
				if (mac == null) {
					return "";
				}

				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac) {
					// Each byte is boxed as a Byte, so %02X prints it as unsigned: -1 becomes
					// "FF:".
					buf.append(String.format("%02X:", aMac));
				}
				// Removes the trailing colon left by the loop.
				if (!TextUtils.isEmpty(buf)) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private void loadDeviceInfo(Context context) {
		imei = getImei(context);
		// When the IMEI is null or empty, imeiHash keeps whatever value it held before this load.
		if (!TextUtils.isEmpty(imei)) {
			imeiHash = hasher.hash(imei);
		}

		androidId = Settings.System.getString(context.getContentResolver(),
				Settings.System.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			androidId = hasher.hash(androidId);
		}
		macAddress = getHashedMacAddress(context);
		// osType is fixed to "0" here. openUdid is not set anywhere in this class.
		ipAddress = getIpAddress2(context);
		osType = "0";
		userAgent = UserAgentUtils.getUserAgent(context);
	}

	public String getIpAddress2(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Any failure, such as a missing Wi-Fi service, falls through to the empty result.
			return formatIpAddress(wm.getConnectionInfo().getIpAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns null when the telephony call throws, for example on a SecurityException.
			return tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getHashedMacAddress(Context context) {
		String macAddress = null;
		// Picks the MAC source by SDK level: WifiInfo below M, and the wlan0 interface otherwise.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			macAddress = getWifiMacAddress(context);
		} else {
			macAddress = getWlanMacAddress();
		}
		if (!TextUtils.isEmpty(macAddress)) {
			// Joins the parts without separators, so "0A:1B:2C:3D:4E:5F" is hashed as
			// "0A1B2C3D4E5F".
			final String[] macArray = macAddress.split(":");
			if (macArray != null) {
				final StringBuilder builder = new StringBuilder();
				for (int i = 0; i < macArray.length; i++) {
					builder.append(macArray[i]);
				}
				macAddress = builder.toString();
			}
			if (!TextUtils.isEmpty(macAddress)) {
				macAddress = hasher.hash(macAddress);
			}
		}
		// The result may be null (from the WifiInfo path) or empty, and in either case it is left
		// unhashed.
		return macAddress;
	}
}
