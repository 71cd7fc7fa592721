/*
 * A frame layout that resets the manager's dialog window to match its parent in width and height
 * each time the layout's window gains focus.
 */
package com.velretia.sdk.login;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

class FullScreenLayout extends FrameLayout {
    final LoginManager manager;

    FullScreenLayout(LoginManager manager, Context context) {
        super(context);
        this.manager = manager;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The params are read and written back on every focus gain. Nothing happens while the
        // dialog is null or when focus is lost.
        if (hasFocus) {
            // stretch the dialog window to full screen
            if (manager.dialog != null) {
                WindowManager.LayoutParams params = manager.dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                manager.dialog.getWindow().setAttributes(params);
            }
        }
    }
}
