/*
 * Turns the HTTP result of a login for a stored account into a call to LoginManager.handleResult
 * or to onLoginFailed. It follows the same parse-and-map steps as AccountLoginCallback. It also
 * writes the failure message and raw error text to the Android log when no loading UI is shown.
 * Stale results, as isStale() reports them, are dropped after the base handling and logging. The
 * showLoading flag chooses between re-showing the loading UI and hiding it.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;
import android.util.Log;

import com.velretia.sdk.login.data.AbstractLoginCallback;
import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.utils.LogUtil;
import com.velretia.sdk.utils.ResultUtils;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class LoggingLoginCallback extends AbstractLoginCallback {
    final LoginManager manager;
    final boolean showLoading;
    final Account account;
    final String username;

    LoggingLoginCallback(LoginManager manager, boolean showLoading, Account account, String username) {
        this.manager = manager;
        this.showLoading = showLoading;
        this.account = account;
        this.username = username;
    }

    @Override
    public void onFailure(HttpException error, String errorMsg) {
        super.onFailure(error, errorMsg);

        logResult("auto", error, errorMsg);

        if (isStale()) {
            return;
        }
        int code = ResultUtils.parseCode(errorMsg);
        String message = "";
        if (code > 0) {
            message = ResultUtils.getMessage(manager.context, code);
        }

        // The raw error text and parsed code are saved under the username before any cancellation
        // check, so even a cancelled login leaves a record.
        ResultUtils.saveResult(manager.context, username, errorMsg, code);

        if (showLoading) {
            if (manager.cancelled) {
                return;
            }
            manager.showLoading();
        } else {
            manager.hideLoading();
            // Only the path without loading UI logs, joining the mapped message and the raw error
            // text with a newline.
            Log.i("LoginManager", message + "\n" + errorMsg);
        }
        manager.onLoginFailed(account, showLoading, false, message);
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        super.onSuccess(response);
        logResult("auto", response);

        if (isStale()) {
            return;
        }

        String result = response.result;

        // A network error reports failure only while loading is shown; otherwise the loading UI is
        // hidden and no callback follows.
        if (LoginManager.isNetworkError(result)) {

            if (showLoading) {
                if (manager.cancelled) {
                    return;
                }

                manager.showLoading();
                manager.onLoginFailed(account, showLoading, false, "登录失败，请检查网络\n" + result);
            } else {
                manager.hideLoading();
            }
        } else {
            JSONObject resultObj = null;
            String message = "";
            int code = 0;
            String failedMessage = null;

            try {
                // empty arrays are parsed as objects
                result = result.replace("[]", "{}");
                // A body that is not valid JSON leaves resultObj null and code 0, so the default
                // branch below sends null to handleResult.
                resultObj = new JSONObject(result);
                // A body missing any of code, message or result is passed on whole, with code 0.
                if(resultObj.has("code") && resultObj.has("message") && resultObj.has("result")){
                    LoginManager.ResponseData responseData = manager.new ResponseData(result);
                    code = responseData.code;
                    message = responseData.message;
                    resultObj = responseData.result;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Stays true only for 401, 404 and 405; every other branch sets it to false before
            // onLoginFailed.
            boolean accountError = true;
            LogUtil.i("", code + ", " + message);
            switch (code) {
                case 401:// 登录信息已过期，请重新登录
                    failedMessage = "登录信息已过期，请重新登录";
                    break;
                case 404:// 登录信息已过期，请重新登录
                    failedMessage = "登录信息已过期，请重新登录 " + code;
                    break;
                case 405:// 您已修改密码，请重新登录
                    failedMessage = "您已修改密码，请重新登录";
                    break;
                case 403:// 访问失败
                    failedMessage = "访问失败，请重新登录 " + code;
                    accountError = false;
                    break;
                case 406:// 登录繁忙，请您稍后再尝试登录
                    accountError = false;
                    failedMessage = "登录繁忙，请您稍后再尝试登录";
                    if (!TextUtils.isEmpty(message)) {
                        // The number between the first "(" and ")" becomes the retry wait. For
                        // example, "wait (12)" yields 12 and schedules a retry instead of failing.
                        // A zero value, a "(" at index 0 or text that is not a number keeps the
                        // busy message.
                        int start = message.indexOf("(");
                        int end = message.indexOf(")");
                        try {
                            if (start > 0 && end > 0) {
                                int timeout = Integer.valueOf(message.substring(start + 1, end));
                                if (timeout > 0) {
                                    manager.scheduleRetry(account, showLoading, timeout, getRetryDelay());
                                    return;
                                }

                            }
                        } catch(Exception e) {

                        }
                    }
                    break;
                case 400:// 错误请求，请重新登录
                    accountError = false;
                    failedMessage = "错误请求，请重新登录 " + code;
                    break;
                // Unmapped codes, 0 included, leave failedMessage null and go on to handleResult.
                default:
                    accountError = false;
                    break;
            }

            // This branch reports the mapped failure without checking manager.cancelled.
            if (failedMessage != null && failedMessage.trim().length() > 0) {
                if (showLoading) {
                    manager.showLoading();
                } else {
                    manager.hideLoading();
                }
                manager.onLoginFailed(account, showLoading, accountError, failedMessage);
            } else {

                if (showLoading) {
                    if (manager.cancelled) {
                        return;
                    }
                    manager.showLoading();
                    // handleResult gets type 3 and the account token; only a false return reaches
                    // the empty-message failure below.
                    if (manager.handleResult(3, resultObj, account.getToken()))
                        return;
                } else {
                    manager.hideLoading();
                    if (manager.handleResult(3, resultObj, account.getToken()))
                        return;
                }

                manager.onLoginFailed(account, showLoading, false, "");
            }
        } // if network error
    }
}
