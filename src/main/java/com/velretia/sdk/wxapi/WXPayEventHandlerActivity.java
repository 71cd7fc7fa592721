/*
 * An Android activity that passes its creation intent, any later intent and any activity result to
 * one shared pay result handler. It closes itself as soon as the handler reports that an intent
 * was handled. Its only content is a blank full-screen view whose touches go to a separate
 * listener.
 */
package com.velretia.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.velretia.sdk.pay.wechat.PayResultHandler;

public class WXPayEventHandlerActivity extends Activity {
	private static final String TAG = "WXPayEventHandlerActivity";
	/**
	 * Taken once from getInstance when the activity is built, so every callback below talks to the
	 * same handler object.
	 */
	private PayResultHandler payHandler = PayResultHandler.getInstance();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.payHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		view.setOnTouchListener(new ContentTouchListener(this));
		this.setContentView(view);
		// This runs after setContentView, so the view is already in place. A false result leaves
		// the activity open.
		boolean handle = this.payHandler.handleCreate(this, getIntent(),
				savedInstanceState);
		if (handle) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is not passed to setIntent, so getIntent still returns the one the
		// activity was created with.
		boolean handle = this.payHandler.handleNewIntent(intent);
		if (handle) {
			finish();
		}
	}

}
