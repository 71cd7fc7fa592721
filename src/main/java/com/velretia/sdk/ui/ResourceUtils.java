/*
 * Resolves resource ids by name against the application context stored by init, which must run
 * before any lookup or getIdentifier hits a null context.
 */
package com.velretia.sdk.ui;

import android.app.Activity;
import android.content.Context;

/**
 * Looks up resources by name in the app's own package.
 */
public class ResourceUtils {
    private static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
