package com.velretia.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velretia.sdk.login.data.AbstractLoginCallback;

/**
 * A message with confirm and cancel buttons, or the message alone while a task runs.
 */
public class BaseDialog extends Dialog {
    private final TextView messageView;
    private final LinearLayout buttons;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(40, 40, 40, 40);
        messageView = new TextView(context);
        content.addView(messageView);
        buttons = new LinearLayout(context);
        buttons.addView(button("确定", true));
        buttons.addView(button("取消", false));
        content.addView(buttons);
        setContentView(content);
    }

    private Button button(String text, final boolean confirm) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirm) {
                    onConfirm();
                } else {
                    onCancel();
                }
            }
        });
        return button;
    }

    /**
     * Shows the message, with the buttons only when the user has a choice to make.
     */
    public void show(String message, boolean withButtons) {
        messageView.setText(message);
        buttons.setVisibility(withButtons ? View.VISIBLE : View.GONE);
        show();
    }

    protected void onConfirm() {
    }

    protected void onCancel() {
    }

    /**
     * Drops the answer of the request the dialog is waiting on.
     */
    public void cancelTask() {
        AbstractLoginCallback.cancelAll();
    }

    public boolean isActive() {
        return isShowing();
    }

    public void close() {
        dismiss();
    }
}
