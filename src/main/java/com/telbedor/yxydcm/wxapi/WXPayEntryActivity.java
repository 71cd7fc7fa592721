/*
 * Declares the WeChat pay callback activity for this package, inheriting all behaviour from
 * WXPayEventHandlerActivity.
 */
package com.telbedor.yxydcm.wxapi;

import com.velretia.sdk.wxapi.WXPayEventHandlerActivity;

public class WXPayEntryActivity extends WXPayEventHandlerActivity {
}
