/*
 * Base layout for the login pages: a vertical white LinearLayout that subclasses fill from their
 * constructors through the add helpers. Each helper appends a child, so the order of the calls is
 * the order on screen. The first input added becomes item. Account buttons hand a click to an
 * AccountPicker that each subclass supplies.
 */
package com.velretia.sdk.login.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velretia.sdk.login.data.Account;

import java.util.ArrayList;

/**
 * A page of the login dialog. Its tag is the page itself; item is the input focused when it shows.
 */
public class LoginItemView extends LinearLayout {
    public InputItem item;

    public LoginItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(32, 32, 32, 32);
        setTag(this);
    }

    protected InputItem addInput(String hint, boolean secret) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        editText.setSingleLine();
        if (secret) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        addView(editText);
        InputItem input = new InputItem(editText);
        // Only the first input is kept. On a page that adds a username field and then a password
        // field, item stays the username.
        if (item == null) {
            item = input;
        }
        return input;
    }

    protected Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button);
        return button;
    }

    protected CheckBox addAgreement() {
        CheckBox box = new CheckBox(getContext());
        box.setText("我已阅读并同意《用户协议》");
        addView(box);
        return box;
    }

    /**
     * A button for each saved account.
     */
    protected void addAccounts(ArrayList accounts, final AccountPicker picker) {
        // The list is raw, and each element is cast to Account, so an element of any other type
        // throws ClassCastException while the page is being built.
        for (Object each : accounts) {
            // Each button's listener captures its own final account, so a click reports the
            // account that button shows.
            final Account account = (Account) each;
            addButton(account.username, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.pick(account);
                }
            });
        }
    }

    interface AccountPicker {
        void pick(Account account);
    }

    /**
     * Clears every input of the page.
     */
    public void reset() {
        // Only direct children are checked, which is where addInput puts each EditText; button and
        // checkbox texts are left as they are.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).setText("");
            }
        }
    }
}
