/*
 * Turns the HTTP result of a login for a stored account into either a call to
 * LoginManager.handleResult or a call to LoginManager.onLoginFailed. Both callbacks first run the
 * base class handling and logging. They then drop the result if isStale() says so. The showLoading
 * flag picks the UI path. When it is true, the loading UI is shown again and all work stops once
 * manager.cancelled is set; when it is false, the loading UI is hidden. A 406 reply whose message
 * holds a positive number in parentheses goes to scheduleRetry instead of failing.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.login.data.AbstractLoginCallback;
import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.utils.LogUtil;
import com.velretia.sdk.utils.ResultUtils;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class AccountLoginCallback extends AbstractLoginCallback {
    final LoginManager manager;
    /**
     * When true, each outcome re-shows the loading UI and honours manager.cancelled; when false,
     * each outcome hides the loading UI instead.
     */
    final boolean showLoading;
    final Account account;
    /**
     * Key under which ResultUtils.saveResult records the error text and code of a failed request.
     */
    final String username;

    AccountLoginCallback(LoginManager manager, boolean showLoading, Account account, String username) {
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
        // The message stays empty unless parseCode yields a positive code; a zero or negative code
        // still reaches saveResult and onLoginFailed, only with empty text.
        int code = ResultUtils.parseCode(errorMsg);
        String message = "";
        if (code > 0) {
            message = ResultUtils.getMessage(manager.context, code);
        }

        ResultUtils.saveResult(manager.context, username, errorMsg, code);

        // A cancelled login with loading shown ends here, so no failure callback is made for it.
        if (showLoading) {
            if (manager.cancelled) {
                return;
            }
            manager.showLoading();
        } else {
            manager.hideLoading();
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
        // While loading is shown, a network error reports failure with the network text plus the
        // raw result; without loading, the code only hides the loading UI and reports nothing.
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
                // If parsing throws, resultObj stays null and code stays 0, so the default branch
                // runs and handleResult receives null.
                resultObj = new JSONObject(result);
                // The reply is unwrapped through ResponseData only when it has all three keys;
                // otherwise the whole object is kept as the result and code stays 0.
                if(resultObj.has("code") && resultObj.has("message") && resultObj.has("result")){
                    LoginManager.ResponseData responseData = manager.new ResponseData(result);
                    code = responseData.code;
                    message = responseData.message;
                    resultObj = responseData.result;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // accountError starts as true, so only 401, 404 and 405 report an account error; every
            // other case clears it.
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
                        // Example: the message "busy (30)" gives start 5, end 8 and timeout 30, so
                        // scheduleRetry runs with getRetryDelay() and no failure is reported. A
                        // parenthesis at index 0, a missing parenthesis or text that is not a
                        // number falls back to the plain busy message.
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
                // Any other code, including 0, leaves failedMessage null and sends the result to
                // handleResult.
                default:
                    accountError = false;
                    break;
            }

            // A mapped code fails at once, unless a login that shows the loading UI was cancelled.
            // Otherwise handleResult gets type 3 and the account token, and only a false return ends
            // in a failure with an empty message.
            if (failedMessage != null && failedMessage.trim().length() > 0) {
                if (showLoading) {
                    if (manager.cancelled) {
                        return;
                    }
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
