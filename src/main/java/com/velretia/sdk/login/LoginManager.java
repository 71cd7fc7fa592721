/*
 * Runs the SDK's login flow around one shared state: login stores the activity and listener, asks
 * for the phone permission, and from its callbacks either logs in again with the last saved token
 * or opens a dialog of pages. Pages live on viewStack with the top one shown; showPage pushes,
 * popView pops with a fade, and refreshItem settles each change in a posted step. Requests go
 * through send, which adds client and device ids. Answers reach handleResult and handleBundle,
 * which save the account, close the dialog and answer the game, or onRequestFailed and
 * onLoginFailed, which show the error.
 */
package com.velretia.sdk.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velretia.sdk.ClientConstants;
import com.velretia.sdk.SdkConstants;
import com.velretia.sdk.SdkListener;
import com.velretia.sdk.XSDK;
import com.velretia.sdk.device.DeviceIdStore;
import com.velretia.sdk.grant.PermissionRequester;
import com.velretia.sdk.login.data.AbstractLoginCallback;
import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.login.data.AccountKeys;
import com.velretia.sdk.login.data.AccountStore;
import com.velretia.sdk.login.view.DataDialog;
import com.velretia.sdk.login.view.LoginItemView;
import com.velretia.sdk.login.view.LoginView;
import com.velretia.sdk.login.view.LoginView2;
import com.velretia.sdk.login.view.PhoneLoginView;
import com.velretia.sdk.login.view.RegisterView;
import com.velretia.sdk.login.view.RegisterView2;
import com.velretia.sdk.login.view.SmsCodeView;
import com.velretia.sdk.ui.dialog.DialogHelper;
import com.velretia.sdk.utils.ToastUtil;
import com.velretia.sdk.xwan.FloatingWidget;
import com.velretia.sdk.xwan.RegistListener;
import com.velretia.sdk.xwan.XwanApi;
import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.c.ResponseInfo;
import com.velretia.xutils.http.RequestParams;
import com.velretia.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Random;

/**
 * Login, the login dialog and its pages, the session of the logged-in user, and logout.
 */
public class LoginManager {
    /**
     * Created on first getInstance; every field below is shared by each login started through it.
     */
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * A login request: mode 1 and 11 log in with username and password, 4 registers, 6 registers
     * with phone, SMS code and password, 10 logs in with phone and SMS code (password).
     */
    class LoginParams {
        String username;
        String password;
        String code;
        /**
         * Used only by mode 6 together with smsCode; mode 10 carries the phone in username and the
         * code in password.
         */
        String phone;
        String smsCode;
        int mode;
        boolean agreementAccepted;
    }

    /**
     * The server's answer: {"code":..,"message":..,"result":{..}}.
     */
    class ResponseData {
        /**
         * -1 when the field is missing, which doLogin treats like any other nonzero code, as a
         * failure.
         */
        final int code;
        final String message;
        /**
         * null when result is absent or not an object; handleResult then returns false.
         */
        final JSONObject result;

        /**
         * Throws JSONException when the body is not a JSON object; doLogin catches it and reports
         * the default failure text.
         */
        ResponseData(String json) throws JSONException {
            JSONObject object = new JSONObject(json);
            code = object.optInt("code", -1);
            message = object.optString("message");
            result = object.optJSONObject("result");
        }
    }

    /**
     * The activity of the latest login; dialogs, toasts, the widget and input hiding all use it,
     * so login must run before them.
     */
    Activity context;
    /**
     * The game's listener for the latest login, answered by handleBundle.
     */
    SdkListener callback;
    DialogHelper.DialogCancelListener cancelListener;
    RegistListener registListener;
    AccountStore accountStore;
    ArrayList<Account> accounts = new ArrayList<Account>();
    /**
     * Non-null exactly while a user is logged in; isLoggedIn and getAccount read it.
     */
    Account account;
    /**
     * Main-thread handler: page reveals, focus steps and delayed retries all run on it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    Dialog dialog;
    FrameLayout pageContainer;
    /**
     * Dialog pages with the top at the head (push, peek, pop); StartGame reads it by reflection
     * under this name.
     */
    final ArrayDeque<LoginItemView> viewStack = new ArrayDeque<LoginItemView>();
    LoginItemView currentItem;
    /**
     * The SMS page last built by showLoginItem; requestSms compares it with the top page.
     */
    SmsCodeView loginItem;
    LoadingDialog loadingDialog;
    /**
     * Handles the dialog's cancel; goBack also uses it on the first page.
     */
    final ExitConfirmListener exitConfirm = new ExitConfirmListener(this);
    String username = "";
    /**
     * Holds the mode 6 password, so DataDialog can show it after registration.
     */
    String password = "";
    boolean loading = false;
    boolean cancelled = false;
    /**
     * Set by showPasswordLogin so that refreshItem does not post its own focus step.
     */
    boolean focusLocked = false;
    /**
     * True from a push or pop until refreshItem runs.
     */
    boolean transitioning = false;
    long lastBackTime = 0;

    /**
     * Asks for the phone permission, then storage (PhonePermissionCallback), then starts login.
     * Closing the dialog (ExitConfirmListener) answers this login with code 0.
     */
    public void login(Activity activity, final SdkListener listener) {
        // Drops any dialog left over from an earlier login before the new state is stored.
        close();
        context = activity;
        callback = listener;
        cancelled = false;
        // Captures this call's listener, so a cancel answers code 0 to this login even if callback
        // changes later.
        cancelListener = new DialogHelper.DialogCancelListener() {
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onFailure(0, "取消登录");
                }
            }
        };
        // A fresh store for each login; startLogin, handleBundle and clearSession read it, so they
        // need a login to have run first.
        accountStore = new AccountStore(activity);
        // When the permission is already held, the callback's onGranted runs at once, inside this
        // call; otherwise PermissionRequester settles it on a later resume.
        new PermissionRequester().request(activity, new String[] {Manifest.permission.READ_PHONE_STATE},
                new PhonePermissionCallback(this, activity, listener));
    }

    /**
     * Logs in again with the last account's token, or opens the login dialog.
     */
    void startLogin(Activity activity, SdkListener listener) {
        // A token login is tried only when the last saved account has a non-empty token; logout
        // and clearSession set that slot to null.
        Account last = accountStore.get(AccountKeys.LAST_LOGIN);
        if (last != null && !TextUtils.isEmpty(last.token)) {
            performLogin(last, true);
        } else {
            showLoginPage();
        }
    }

    public void logout(SdkListener listener) {
        // Checked before account is cleared below, so the widget is hidden only when someone was
        // logged in.
        if (isLoggedIn()) {
            FloatingWidget.getInstance(context).hide();
        }
        account = null;
        if (accountStore != null) {
            // accountStore is null until the first login.
            accountStore.set(null, AccountKeys.LAST_LOGIN);
        }
        if (listener != null) {
            // Logout always reports success, with a null bundle.
            listener.onSuccess(null);
        }
    }

    public void setRegistListener(RegistListener listener) {
        registListener = listener;
    }

    public boolean isLoggedIn() {
        return account != null;
    }

    public Account getAccount() {
        return account;
    }

    public void onResume() {
        if (isLoggedIn()) {
            showWidget();
        }
    }

    public void onStop() {
        if (isLoggedIn()) {
            FloatingWidget.getInstance(context).hide();
        }
    }

    private void showWidget() {
        // Either XSDK flag keeps the widget hidden.
        if (!XSDK.isHideXwan() && !XSDK.isHideBtnTemp()) {
            FloatingWidget.getInstance(context).show();
        }
    }

    private void post(String path, RequestParams params, RequestCallback callback) {
        // Every request uses the default api address except performUrlLogin's, which passes its
        // own.
        send(SdkConstants.defaultApiUrl + path, params, callback);
    }

    private void send(String url, RequestParams params, RequestCallback callback) {
        // Added after the caller's own params; device_id is what DeviceIdStore.init set, and null
        // if it has not run in this process.
        params.add("client_id", ClientConstants.clientId);
        params.add("device_id", DeviceIdStore.getInstance(context).currentDeviceId);
        new HttpRequester().send(HttpMethod.POST, url, params, callback);
    }

    void performLogin(Account account, boolean showLoading) {
        performUrlLogin(SdkConstants.defaultApiUrl, account, showLoading);
    }

    /**
     * Logs in with the account's token on the given api address.
     */
    void performUrlLogin(String url, Account account, boolean showLoading) {
        // Stays true until handleBundle or onLoginFailed clears it.
        loading = true;
        if (showLoading) {
            showLoading("正在登录 " + account.username + "...");
        }
        RequestParams params = new RequestParams();
        // Only the saved token is sent, no password.
        params.add("token", account.token);
        send(url + SdkConstants.autoLoginPath, params, new LoggingLoginCallback(this, showLoading, account, account.username));
    }

    void doLogin(final LoginParams loginParams) {
        loading = true;
        RequestParams params = new RequestParams();
        String path = SdkConstants.loginPath;
        // Mode 6 registers by phone; the password is also kept in the field for DataDialog.
        if (loginParams.mode == 6) {
            path = SdkConstants.phoneLoginPath;
            password = loginParams.password;
            params.add("phone", loginParams.phone);
            params.add("sms_code", loginParams.smsCode);
            params.add("password", loginParams.password);
        } else if (loginParams.mode == 10) {
            path = SdkConstants.phoneLoginPath;
            params.add("phone", loginParams.username);
            params.add("sms_code", loginParams.password);
        } else {
            // Every other mode goes to loginPath; only MODE_REGISTER switches to regPath.
            if (loginParams.mode == LoginView.MODE_REGISTER) {
                path = SdkConstants.regPath;
            }
            params.add("username", loginParams.username);
            params.add("password", loginParams.password);
        }
        post(path, params, new AbstractLoginCallback() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                // A stale answer is dropped without touching loading or the UI.
                if (!isStale()) {
                    onRequestFailed("登录失败，请检查网络");
                }
            }

            @Override
            public void onSuccess(ResponseInfo response) {
                if (isStale()) {
                    return;
                }
                String message = "登录失败";
                try {
                    ResponseData data = new ResponseData(response.result);
                    // Example: {"code":0,"message":"ok","result":{}} has no uid, so handleResult
                    // returns false and the user sees "ok".
                    if (data.code == 0 && handleResult(loginParams.mode, data.result, null)) {
                        return;
                    }
                    // An empty server message keeps the default text.
                    message = TextUtils.isEmpty(data.message) ? message : data.message;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a nonzero code, a missing uid, or JSON that fails to parse.
                onRequestFailed(message);
            }
        });
    }

    private void onRequestFailed(String message) {
        loading = false;
        hideLoading();
        showError(message);
    }

    /**
     * Turns a login result into the user's bundle. A registration tells the RegistListener and the
     * mini-game, and shows the new account's data first; false when the result names no user.
     */
    boolean handleResult(int type, JSONObject result, String token) {
        // optString gives "" for a missing uid, so a null result and a result without a uid both
        // return false.
        if (result == null || TextUtils.isEmpty(result.optString("uid"))) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", result.optString("uid"));
        bundle.putString("username", result.optString("username"));
        // The result's token wins; the argument is used only when the result has none (doLogin
        // passes null).
        bundle.putString("token", result.optString("token", token));
        // Neither registration mode calls handleBundle here; BundleCallback is handed to
        // DataDialog instead.
        if (type == LoginView.MODE_REGISTER || type == 6) {
            if (registListener != null) {
                registListener.onRegist(bundle.getString("uid"), bundle.getString("username"));
            }
            XwanApi.request(context, XwanApi.registType);
            // The loader is closed before the data dialog opens over it.
            hideLoading();
            DataDialog.show(context, bundle, password, new BundleCallback(this));
            return true;
        }
        handleBundle(bundle);
        return true;
    }

    /**
     * The login succeeded: the account becomes the last one, the dialog closes, the game hears
     * onSuccess, the widget shows and the SM check is asked for.
     */
    void handleBundle(Bundle bundle) {
        // Rebuilt from the bundle, so the saved account holds exactly the uid, username and token
        // given to the game.
        account = new Account(bundle.getString("uid"), bundle.getString("username"), bundle.getString("token"));
        accountStore.save(account);
        // Marked as the last login so that the next login can reuse its token.
        accountStore.set(account, AccountKeys.LAST_LOGIN);
        loading = false;
        hideLoading();
        // The dialog closes before the game hears onSuccess.
        close();
        if (callback != null) {
            callback.onSuccess(bundle);
        }
        showWidget();
        RequestParams params = new RequestParams();
        params.add("uid", account.id);
        params.add("token", account.token);
        // Sent only after the game has been answered; its answer goes to SmCheckCallback.
        post(SdkConstants.checkSmPath, params, new SmCheckCallback(this));
    }

    /**
     * An account error clears the saved session and shows the login page; another failure of a
     * login with the loading UI offers a retry.
     */
    void onLoginFailed(Account account, boolean showLoading, boolean accountError, String message) {
        loading = false;
        hideLoading();
        // Example: a token login with the loader and a network failure gets a retry dialog, while
        // an account error falls through to the toast and clearSession.
        if (showLoading && !accountError) {
            // The retry dialog becomes loadingDialog, which hideLoading has just cleared.
            loadingDialog = new LoadingDialog(this, context, 0, SdkConstants.defaultApiUrl, account, true);
            loadingDialog.show(TextUtils.isEmpty(message) ? "登录失败，请检查网络后重试" : message, true);
            return;
        }
        showError(TextUtils.isEmpty(message) ? "登录失败" : message);
        if (accountError) {
            // With the last session cleared, the next login opens the dialog instead of the token
            // login.
            clearSession();
        }
    }

    void scheduleRetry(final Account account, final boolean showLoading, int timeout, long delay) {
        // The wait is timeout times delay: timeout 3 and delay 1000 wait 3000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performLogin(account, showLoading);
            }
        }, timeout * delay);
    }

    void clearSession() {
        accountStore.set(null, AccountKeys.LAST_LOGIN);
        showLoginPage();
    }

    static boolean isNetworkError(String result) {
        // A body that is null, or that does not start with "{" after trimming, counts as a network
        // error; " {..." counts as JSON.
        return result == null || !result.trim().startsWith("{");
    }

    void showLoading() {
        showLoading("登录中...");
    }

    void showLoading(String message) {
        // Reuses the open loader and only changes its text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, context, 0, null, null, false);
        }
        loadingDialog.show(message, false);
    }

    void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.close();
            // Nulling it makes the next showLoading build a new loader.
            loadingDialog = null;
        }
    }

    void showError(String message) {
        ToastUtil.show(context, message);
    }

    void requestAuthCode(String phone) {
        showLoading("获取验证码...");
        RequestParams params = new RequestParams();
        params.add("phone", phone);
        params.add("type", "login");
        post(SdkConstants.smsCodePath, params, new BindAuthCodeCallback(this, phone));
    }

    /**
     * The phone page moves to its code step.
     */
    void notifyAuthCodeSent(String phone, boolean sent) {
        // Nothing changes unless the code was sent and the phone page is still on top.
        if (sent && viewStack.peek() instanceof PhoneLoginView) {
            ((PhoneLoginView) viewStack.peek()).showCodeStep();
        }
    }

    void sendLoginSms(String phone) {
        requestSms(phone, "login");
    }

    void sendRegisterSms(String phone) {
        requestSms(phone, "register");
    }

    /**
     * Shows the SMS page for the phone unless it is on top, then asks for a code; its countdown
     * starts when the code was sent (AuthCodeSendCallback).
     */
    private void requestSms(String phone, String type) {
        // The SMS page is pushed only when it is not already on top, so a resend does not stack
        // copies.
        if (loginItem == null || viewStack.peek() != loginItem) {
            showLoginItem(phone);
        }
        showLoading("获取验证码...");
        RequestParams params = new RequestParams();
        params.add("phone", phone);
        params.add("type", type);
        post(SdkConstants.smsCodePath, params, new AuthCodeSendCallback(this));
    }

    boolean checkUsername(String username, int mode) {
        // 3 to 20 ASCII letters or digits: ab1 passes, ab and a_b fail.
        return username != null && username.matches("[A-Za-z0-9]{3,20}");
    }

    boolean isValidPassword(String password) {
        // 6 to 20 letters or digits: abc123 passes, abc12 fails.
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }

    /**
     * An 11-digit mainland mobile number.
     */
    boolean isValidPhone(String phone) {
        // 13912345678 passes; 12912345678 fails on its second digit.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    boolean isValidSmsCode(String smsCode) {
        // Exactly six digits.
        return smsCode != null && smsCode.matches("\\d{6}");
    }

    /**
     * Each character is one digit 0-9, leading zeros included, so length 4 can give 0371; length 0
     * gives "".
     */
    String generateCode(int length) {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    void hideInput(EditText editText) {
        // Needs context, which login sets.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    ArrayList getAccounts() {
        // Reloaded from the store on each call, replacing the cached list.
        accounts = accountStore.getAccounts();
        return accounts;
    }

    private void ensureDialog() {
        // One dialog per login; pages are swapped inside pageContainer.
        if (dialog != null) {
            return;
        }
        FullScreenLayout root = new FullScreenLayout(this, context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(button("返回", new BackClickListener(this)));
        header.addView(button("账号中心", new ButtonClickListener(this)));
        column.addView(header);
        // The pages scroll, so that a page taller than the screen can be reached to its end.
        pageContainer = new FrameLayout(context);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(pageContainer);
        column.addView(scroll);
        root.addView(column);
        // The dialog's cancel goes to exitConfirm, the same path goBack takes on the first page.
        dialog = DialogHelper.create(context, root, exitConfirm);
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.show();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void showPage(LoginItemView page) {
        ensureDialog();
        // The old top is set GONE but stays in the container, so popView can show it again.
        if (viewStack.peek() != null) {
            viewStack.peek().setVisibility(View.GONE);
        }
        viewStack.push(page);
        // Added INVISIBLE; the posted ShowViewThread runs only after this call returns.
        page.setVisibility(View.INVISIBLE);
        pageContainer.addView(page);
        transitioning = true;
        handler.post(new ShowViewThread(this, page));
    }

    /**
     * Opens the dialog on its first page, dropping every other page.
     */
    void showLoginPage() {
        // pageContainer is null before the first dialog exists.
        if (pageContainer != null) {
            pageContainer.removeAllViews();
        }
        // With the stack emptied, the new page is the only one, so goBack on it cancels.
        viewStack.clear();
        showPage(new LoginView2(context, new LoginViewBinder(this)));
    }

    void showPasswordLogin(String username) {
        LoginView page = new LoginView(context, new LoginViewListener(this), username);
        showPage(page);
        // Set after showPage, so refreshItem for this push does not post FocusThread; FocusThread2
        // focuses the page instead.
        focusLocked = true;
        handler.post(new FocusThread2(this, page));
    }

    void showRegisterView(boolean withLinks) {
        showPage(withLinks ? new RegisterView2(context, new RegisterViewListener(this), new RegisterViewBinder(this))
                : new RegisterView(context, new RegisterViewListener(this)));
    }

    void switchToPhone(String phone) {
        showPage(new PhoneLoginView(context, new PhoneLoginViewBinder(this), phone));
    }

    void showLoginItem(String phone) {
        loginItem = new SmsCodeView(context, new PhoneLoginListener(this), new SmsCodeListener(this));
        // The phone is copied into the new page before it is pushed.
        loginItem.phoneItem.editText.setText(phone);
        showPage(loginItem);
    }

    /**
     * The top page fades out and the one below shows again.
     */
    void popView() {
        // The first page is never popped; goBack cancels the dialog there.
        if (viewStack.size() < 2) {
            return;
        }
        LoginItemView top = viewStack.pop();
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        // The popped page stays in the container while it fades; refreshItem removes any page that
        // has left the stack.
        animation.setAnimationListener(new ViewAnimationListener(this, top, top));
        transitioning = true;
        top.startAnimation(animation);
        // The page below shows at once while the top fades out over 200 ms.
        viewStack.peek().setVisibility(View.VISIBLE);
        handler.post(new RefreshTagThread(this, viewStack.peek()));
    }

    /**
     * Back: the previous page, or on the first page the same as the dialog's cancel.
     */
    void goBack() {
        if (viewStack.size() > 1) {
            popView();
        } else {
            exitConfirm.onCancel();
        }
    }

    /**
     * Called when a page finished showing or hiding: the page on top becomes current and its input
     * takes the focus; a page that left the stack leaves the dialog.
     */
    void refreshItem(LoginItemView item) {
        transitioning = false;
        // A null item only ends the transition.
        if (item == null) {
            return;
        }
        // A page that is no longer on top is removed only if it has left the stack; a page merely
        // hidden below stays.
        if (item != viewStack.peek()) {
            if (!viewStack.contains(item) && pageContainer != null) {
                pageContainer.removeView(item);
            }
            return;
        }
        currentItem = item;
        // item.item is the page's input; without one nothing gets the focus.
        if (!focusLocked && item.item != null) {
            handler.post(new FocusThread(this));
        }
    }

    boolean isTransitioning() {
        return transitioning;
    }

    void resetState() {
        username = "";
        password = "";
        loading = false;
        // The back-press timer starts over.
        lastBackTime = 0;
        hideLoading();
    }

    void close() {
        if (dialog != null) {
            // dialog is cleared before dismiss, so onDismissed sees a closed dialog and drops the
            // pages.
            Dialog shown = dialog;
            dialog = null;
            shown.dismiss();
        }
    }

    void onDismissed() {
        // A dismiss not started by close leaves dialog set, so the pages are kept.
        if (dialog == null) {
            viewStack.clear();
        }
    }

    /**
     * The account-centre button: asks before opening the account centre.
     */
    void onButtonClick() {
        // The positive button opens the account page through OpenAccountWebPromptListener; the
        // negative one goes to DismissDialogListener.
        new AlertDialog.Builder(context).setMessage("前往账号中心找回密码或管理账号？")
                .setPositiveButton("前往", new OpenAccountWebPromptListener(this))
                .setNegativeButton("取消", new DismissDialogListener(this)).show();
    }
}
