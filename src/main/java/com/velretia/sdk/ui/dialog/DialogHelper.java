/*
 * Builds a full-screen, untitled dialog that sends the back key to a caller's listener instead of
 * closing.
 */
package com.velretia.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

public class DialogHelper {
    public interface DialogCancelListener {
        void onCancel();
    }

    /**
     * A dialog that the back key does not close: each back press goes to the listener instead.
     */
    public static Dialog create(Context context, View content, final DialogCancelListener listener) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
        dialog.setContentView(content);
        // Back never dismisses the dialog itself; the key listener below does all back handling.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Each back press delivers a down and an up event; acting on the up alone calls
                // the listener once, while returning true still swallows the down.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    listener.onCancel();
                }
                return true;
            }
        });
        return dialog;
    }
}
