package com.qq.gdt.action;

// Stand-in for Tencent's GDT ad-tracking SDK (not served): it only records what the SDK hands it,
// so a test can read init's arguments and every action logged.

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    public static Context context;
    public static String activityName, adId, channel;
    public static final List<String> actions = new ArrayList<>();

    public static void init(Context context, String activityName, String adId, String channel) {
        GDTAction.context = context;
        GDTAction.activityName = activityName;
        GDTAction.adId = adId;
        GDTAction.channel = channel;
    }

    public static void logAction(String name) {
        actions.add(name);
    }
}
