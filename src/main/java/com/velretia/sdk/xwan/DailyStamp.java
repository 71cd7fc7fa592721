/*
 * Records, per type name, whether an event has already been stamped on the current local calendar
 * day. It keeps the date as a year-month-day string in a private preferences file, with one key
 * for each type name.
 */
package com.velretia.sdk.xwan;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class DailyStamp {
	/**
	 * Checking also records. The first call on a given day returns false and saves today's stamp,
	 * so every later call that day returns true, until the date string changes.
	 */
	public static boolean isRecordedToday(Context context, String typeName) {
		SharedPreferences preferences = context.getSharedPreferences("todayyx", Context.MODE_PRIVATE);
		String todayTimeStamp = preferences.getString(typeName, "");

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, hence the +1. Neither month nor day is zero-padded, and
		// both methods must build the string the same way for the comparison to match.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String openTimeStr = year + "-" + month + "-" + day;

		if (todayTimeStamp.equals(openTimeStr)) {// 已经存过了
			return true;
		}
		saveTodayStamp(context, typeName);
		return false;
	}

	public static void saveTodayStamp(Context context, String typeName) {//保存今天的
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String openTimeStr = year + "-" + month + "-" + day;
		SharedPreferences preferences = context.getSharedPreferences("todayyx", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(typeName, openTimeStr);
		// commit writes synchronously, so a check made right after this call already sees the new
		// stamp.
		editor.commit();

	}
}
