package com.velretia.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velretia.sdk.SdkListener;

/**
 * Asks whether to leave the game: confirming tells the listener onSuccess(null), cancelling only
 * closes the dialog.
 */
public class ExitDialog {
    public static void show(Activity activity, final SdkListener listener) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(null);
                    }
                }).setNegativeButton("取消", null).show();
    }
}
