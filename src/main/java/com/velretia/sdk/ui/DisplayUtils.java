package com.velretia.sdk.ui;

import android.app.Activity;

/**
 * Converts dp to pixels with the screen density of the activity given to init.
 */
public class DisplayUtils {
    private static float density = 1f;

    public static void init(Activity activity) {
        density = activity.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }
}
