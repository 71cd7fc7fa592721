package com.velretia.sdk.login.view;

import android.widget.EditText;

/**
 * One input field of a login page.
 */
public class InputItem {
    public final EditText editText;

    InputItem(EditText editText) {
        this.editText = editText;
    }

    public String text() {
        return editText.getText().toString().trim();
    }
}
