package com.velretia.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * 渠道号获取类
 */
public class ChannelStore {

	/**
	 * 保存渠道id到sharedpreferences
	 */
	public static void saveChannel(Context ctx, String channel) {
		// A null context, an empty channel or the literal "null" in any case is ignored, and
		// nothing is written.
		if (ctx == null) {
			return;
		}
		if (TextUtils.isEmpty(channel)) {
			return;
		} else if ("null".equalsIgnoreCase(channel)) {
			return;
		}
		// The raw key is overwritten on every valid call.
		saveChannelIdRaw(ctx, channel);

		// The channel id itself is only written while no usable one is stored, so the first valid
		// channel wins. For example, "a" and then "b" leave the id as "a" and the raw value as
		// "b".
		if (TextUtils.isEmpty(getChannel(ctx))) {
			saveChannelId(ctx, channel);
		}
	}

	public static String getChannel(Context ctx) {
		String channelId = ctx.getSharedPreferences(SdkConstants.channelSpFile,
				Context.MODE_PRIVATE).getString(SdkConstants.channelIdKey, "");
		// Whitespace-only values and "null" in any case come back as "", so callers only need an
		// isEmpty check.
		if (channelId.trim().length() > 0
				&& !channelId.equalsIgnoreCase("null")) {
			return channelId;
		} else {
			return "";
		}
	}

	/**
	 * apply() writes to disk asynchronously, though a following read in the same process already
	 * sees the new value.
	 */
	public static void saveModifyTime(Context ctx, long modifyTime) {
		ctx.getSharedPreferences(SdkConstants.channelSpFile,
				Context.MODE_PRIVATE).edit()
				.putLong(SdkConstants.modifyTimeKey, modifyTime).apply();
	}

	public static long getModifyTime(Context ctx) {
		// Returns -1 when no time has ever been saved.
		return ctx.getSharedPreferences(SdkConstants.channelSpFile,
				Context.MODE_PRIVATE).getLong(SdkConstants.modifyTimeKey, -1);
	}

	private static void saveChannelIdRaw(Context ctx, String channelId) {
		ctx.getSharedPreferences(SdkConstants.channelSpFile,
				Context.MODE_PRIVATE).edit()
				.putString(SdkConstants.channelIdRawKey, channelId).apply();
	}

	public static void saveChannelId(Context ctx, String channelId) {
		ctx.getSharedPreferences(SdkConstants.channelSpFile,
				Context.MODE_PRIVATE).edit()
				.putString(SdkConstants.channelIdKey, channelId).apply();
	}

	/**
	 * Filters the same way as getChannel.
	 */
	public static String getChannelInfo(Context ctx) {
		String channelInfo = ctx.getSharedPreferences(
				SdkConstants.channelSpFile, Context.MODE_PRIVATE).getString(
				SdkConstants.channelInfoKey, "");
		if (channelInfo.trim().length() > 0
				&& !channelInfo.equalsIgnoreCase("null")) {
			return channelInfo;
		} else {
			return "";
		}
	}

	/**
	 * Unlike saveChannel, no value is rejected here, so "null" or "" can be stored; getChannelInfo
	 * later reads them back as "".
	 */
	public static void saveChannelInfo(Context ctx, String channelInfo) {
		ctx.getSharedPreferences(SdkConstants.channelSpFile,
				Context.MODE_PRIVATE).edit()
				.putString(SdkConstants.channelInfoKey, channelInfo).apply();
	}
}
