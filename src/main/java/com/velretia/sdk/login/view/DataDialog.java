/*
 * Shows a modal alert with the bundle's username and the given password, and returns at once with
 * a DataDialog that serves only as a handle. When the user confirms, the handle and the same
 * bundle go to the listener.
 */
package com.velretia.sdk.login.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a new account's data for the user to keep; confirming hands the bundle to the listener.
 */
public class DataDialog {
    public interface BundleListener {
        void onBundleReceived(DataDialog dialog, Bundle bundle);
    }

    public static DataDialog show(Context context, final Bundle bundle, String password, final BundleListener listener) {
        final DataDialog dataDialog = new DataDialog();
        // Because the dialog cannot be cancelled, the confirm button is the only way to close it,
        // so the listener is always reached.
        new AlertDialog.Builder(context).setTitle("请牢记您的账号")
                .setMessage("账号：" + bundle.getString("username") + "\n密码：" + password)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onBundleReceived(dataDialog, bundle);
                    }
                }).show();
        return dataDialog;
    }
}
