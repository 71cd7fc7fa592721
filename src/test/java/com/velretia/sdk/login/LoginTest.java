/*
 * Robolectric tests of the login dialog driven through XSDK.login and LoginManager. They cover the
 * permission prompt sequence, scrolling tall pages, field validation toasts, password, phone-code
 * and SMS registration, token auto-login with retries and an unreachable server, cancelling, the
 * account centre and logout. Tests find buttons by their visible text in the dialog's view tree,
 * click them, and wait until LoginManager is no longer transitioning before reading the page on
 * top of its viewStack. Answers arrive in a recorder. The local server from TestSupport supplies
 * accounts, tokens, SMS codes and busy replies, and LoginManager is a singleton whose account
 * setUp clears.
 */
package com.velretia.sdk.login;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.velretia.sdk.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velretia.sdk.SdkConstants;
import com.velretia.sdk.TestSupport;
import com.velretia.sdk.TestSupport.Answers;
import com.velretia.sdk.XSDK;
import com.velretia.sdk.activity.WebActivity;
import com.velretia.sdk.device.DeviceIdStore;
import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.login.data.AccountKeys;
import com.velretia.sdk.login.data.AccountStore;
import com.velretia.sdk.login.view.LoginView;
import com.velretia.sdk.login.view.LoginView2;
import com.velretia.sdk.login.view.PhoneLoginView;
import com.velretia.sdk.login.view.RegisterView;
import com.velretia.sdk.login.view.RegisterView2;
import com.velretia.sdk.login.view.SmsCodeView;
import com.velretia.stub.SdkServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Must stay above the SDK fields so that server() sets the SdkConstants URLs before those
     * classes load.
     */
    final SdkServerStub server = TestSupport.server();
    final LoginManager manager = LoginManager.getInstance();
    final XSDK xsdk = XSDK.getInstance();
    Activity activity;
    Answers answers = new Answers();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The singleton keeps a logged-in account from earlier tests, so it is cleared before each
        // test starts.
        manager.account = null;
    }

    /**
     * Grants all three permissions first so login goes straight to the dialog without the prompt,
     * then waits for the first page to settle.
     */
    private void open() {
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        xsdk.login(activity, answers);
        until(() -> !manager.isTransitioning());
    }

    /**
     * Unchecked cast whose target type comes from the caller. A page of another class fails with
     * ClassCastException where the result is assigned.
     */
    private <T> T page() {
        return (T) manager.viewStack.peek();
    }

    /**
     * Depth-first search for the first visible Button whose text matches exactly. A non-visible
     * view ends the search in its subtree, so buttons on hidden pages are skipped. It returns null
     * when nothing matches, so click then throws NullPointerException.
     */
    private static Button find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void click(String text) {
        // Searches the whole window of manager.dialog, so it needs the dialog to be open.
        find(manager.dialog.getWindow().getDecorView(), text).performClick();
        until(() -> !manager.isTransitioning());
    }

    private void toast(String text) {
        // Only the latest toast counts, so an earlier toast with the same text cannot satisfy a
        // later check unless it is still the latest.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void confirmDataDialog() {
        // Registration shows an alert dialog that must be accepted before the answer arrives. This
        // waits until it is showing, then presses the positive button.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void loginAs(String username, String password) {
        // Fills both fields on the first page, presses 登录, and returns only once a success answer
        // has arrived.
        LoginView2 first = page();
        first.usernameItem.editText.setText(username);
        first.passwordItem.editText.setText(password);
        click("登录");
        until(() -> answers.success != null);
    }

    /** The player leaves for the permission prompt and comes back. */
    private void answerPrompt(ActivityController<Activity> game) {
        // Pausing and resuming the activity, then calling onResume, is how the SDK sees the player
        // come back from the permission prompt.
        game.pause().resume();
        xsdk.onResume(activity);
    }

    @Test
    public void permissionsAreSettledAfterThePromptInTurnBeforeTheDialog() {
        // The activity is only created here, so login is called before start and resume, and the
        // first resume answers nothing.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        activity = game.get();
        xsdk.login(activity, answers);
        game.start().resume();
        xsdk.onResume(activity);
        assertEquals(0, answers.calls);
        // Coming back with nothing granted fails with code 0 and a message containing 电话. After
        // READ_PHONE_STATE is granted, the next failure names 存储 instead, so the missing
        // permissions are reported one at a time.
        answerPrompt(game);
        assertEquals(0, (int) answers.failCode);
        assertTrue(answers.failMsg.contains("电话"));
        // A further resume does not answer again, so calls stays at 1.
        xsdk.onResume(activity);
        assertEquals(1, answers.calls);
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        xsdk.login(activity, answers);
        answerPrompt(game);
        assertTrue(answers.failMsg.contains("存储"));
        // The remaining two are granted while the game is paused. Coming back then opens
        // LoginView2 instead of failing, and calls stays at 2 because showing the page gives no
        // answer.
        xsdk.login(activity, answers);
        game.pause();
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        game.resume();
        xsdk.onResume(activity);
        until(() -> !manager.isTransitioning());
        assertEquals(2, answers.calls);
        assertTrue(page() instanceof LoginView2);
        // Once permissions are settled, the current device id in the store equals what getDeviceId
        // returns.
        DeviceIdStore ids = DeviceIdStore.getInstance(activity);
        assertEquals(ids.currentDeviceId, ids.getDeviceId(activity));
    }

    /** Scrolls the page until its button shows whole, then presses it. */
    private void reach(String text) {
        Button button = find(page(), text);
        // Asks the enclosing scrolling parent to bring the whole button on screen. The wait then
        // requires the visible height to equal the full height, so a partly clipped button is
        // never pressed.
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        Rect shown = new Rect();
        until(() -> button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight());
        button.performClick();
        until(() -> !manager.isTransitioning());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void pagesTallerThanTheScreenScroll() {
        open();
        click("注册");
        reach("已有账号登录");
        assertTrue(page() instanceof LoginView);
        reach("返回");
        assertTrue(page() instanceof RegisterView2);
    }

    @Test
    public void passwordLoginChecksTheFieldsThenLogsIn() {
        server.addAccount("player01", "secret1");
        open();
        ((LoginView2) page()).usernameItem.editText.setText("player01");
        click("登录");
        LoginView login = page();
        assertEquals("player01", login.accountItem.text());
        // An empty name gives 请输入用户名. "ab" has only two characters, so it breaks the 3-20
        // letters-or-digits rule, and the focus goes back to the account field.
        login.accountItem.editText.setText("");
        click("登录");
        toast("请输入用户名");
        login.accountItem.editText.setText("ab");
        click("登录");
        toast("用户名格式不对\n请输入3-20位字母或数字");
        assertTrue(login.accountItem.editText.hasFocus());
        login.accountItem.editText.setText("player01");
        // With a wrong password the server rejects the login, and the page shows a toast instead
        // of answering.
        login.passwordItem.editText.setText("wrong12");
        click("登录");
        toast("用户名或密码错误");
        login.passwordItem.editText.setText("secret1");
        click("登录");
        until(() -> answers.success != null);
        assertEquals("player01", answers.success.getString("username"));
        assertTrue(manager.isLoggedIn());
        // Success closes the dialog and clears manager.dialog.
        assertNull(manager.dialog);
        // After logout, the same username on the first page leads to a button labelled player01.
        // Pressing it logs in without a password, and the answer's token must equal the one the
        // server issued.
        xsdk.logout(activity, null);
        answers = new Answers();
        open();
        ((LoginView2) page()).usernameItem.editText.setText("player01");
        click("登录");
        click("player01");
        until(() -> answers.success != null);
        assertEquals(server.tokenOf("player01"), answers.success.getString("token"));
    }

    @Test
    public void registrationNeedsTheAgreementAndTellsTheRegistListener() {
        // A one-slot array so the listener lambda can store the username it receives.
        String[] registered = new String[1];
        xsdk.setRegistListener((uid, username) -> registered[0] = username);
        open();
        click("注册");
        RegisterView register = page();
        register.accountItem.editText.setText("newbie01");
        register.passwordItem.editText.setText("secret1");
        // Until the agreement box is checked, 注册 only shows a toast. Once it is checked, the data
        // dialog must be confirmed before the answer and the listener call arrive.
        click("注册");
        toast("请您确认是否同意《用户协议守则》");
        register.agreementView.setChecked(true);
        click("注册");
        confirmDataDialog();
        until(() -> answers.success != null);
        assertEquals("newbie01", registered[0]);
        assertEquals("newbie01", answers.success.getString("username"));
        assertEquals(answers.success.getString("token"), server.tokenOf("newbie01"));
    }

    @Test
    public void savedAccountLogsInWithItsTokenAndRetries() {
        server.addAccount("auto01", "secret1");
        open();
        loginAs("auto01", "secret1");
        // Clearing only the in-memory account leaves the saved last login, so open() logs in again
        // with the stored token.
        manager.account = null;
        answers = new Answers();
        int before = server.requests("auto_login").size();
        // With setBusy(2) the auto-login still succeeds, and exactly two more auto_login requests
        // reach the server after the baseline. Each pass advances the main looper 200 ms so any
        // delay the SDK schedules there runs.
        server.setBusy(2);
        open();
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return answers.success != null;
        });
        assertEquals(before + 2, server.requests("auto_login").size());
        manager.account = null;
        answers = new Answers();
        String api = SdkConstants.defaultApiUrl;
        // Nothing listens on port 1 of the loopback address, so auto-login fails and the loading
        // dialog offers 确定. The URL is restored before pressing it, so the next attempt reaches
        // the server and logs in as auto01.
        SdkConstants.defaultApiUrl = "http://127.0.0.1:1/";
        open();
        until(() -> manager.loadingDialog != null && find(manager.loadingDialog.getWindow().getDecorView(), "确定") != null);
        SdkConstants.defaultApiUrl = api;
        find(manager.loadingDialog.getWindow().getDecorView(), "确定").performClick();
        until(() -> answers.success != null);
        assertEquals("auto01", answers.success.getString("username"));
    }

    @Test
    public void expiredTokenShowsTheLoginPage() {
        // Saves a last-login account whose token the server never issued. Auto-login then shows
        // the expiry toast and falls back to LoginView2 without answering the game.
        new AccountStore(activity).set(new Account("9", "old01", "expired"), AccountKeys.LAST_LOGIN);
        open();
        toast("登录信息已过期，请重新登录");
        assertTrue(page() instanceof LoginView2);
        assertNull(answers.success);
    }

    @Test
    public void phoneLoginWithAnSmsCode() {
        open();
        ((LoginView2) page()).usernameItem.editText.setText("13800138000");
        click("登录");
        PhoneLoginView phone = page();
        // An empty number and a five-digit number are both refused with toasts before any code is
        // requested.
        phone.phoneItem.editText.setText("");
        click("获取验证码");
        toast("请输入手机号");
        phone.phoneItem.editText.setText("12345");
        click("获取验证码");
        toast("手机号格式不对");
        phone.phoneItem.editText.setText("13800138000");
        click("获取验证码");
        // A valid number reveals the code field. Asking again at once is refused as too frequent.
        until(() -> phone.codeItem.editText.isShown());
        click("获取验证码");
        toast("请求验证码太频繁，请稍后");
        // Picks a code sure to differ from the server's, so 验证码错误 always shows: 111111 if the real
        // code is 000000, otherwise 000000.
        phone.codeItem.editText.setText("000000".equals(server.smsCode("13800138000")) ? "111111" : "000000");
        click("登录");
        toast("验证码错误");
        phone.codeItem.editText.setText(server.smsCode("13800138000"));
        click("登录");
        until(() -> answers.success != null);
        assertEquals("13800138000", answers.success.getString("username"));
    }

    @Test
    public void smsRegistrationAndManualSms() {
        open();
        ((LoginView2) page()).usernameItem.editText.setText("reg01");
        click("登录");
        click("短信注册");
        SmsCodeView sms = page();
        // Focus starts on the password field, and the empty-phone error must move it to the phone
        // field.
        sms.passwordItem.editText.requestFocus();
        click("注册");
        toast("手机号为空");
        assertTrue(sms.phoneItem.editText.isFocused());
        // 手动发送短信 only gives a toast here.
        click("手动发送短信");
        toast("请手动发送短信");
        sms.phoneItem.editText.setText("13900139000");
        sms.agreementView.setChecked(true);
        click("获取验证码");
        // The code button turns disabled once a code is sent. The server's code for that number,
        // with a password, then completes registration after the data dialog.
        until(() -> !sms.codeButton.isEnabled());
        sms.smsCodeItem.editText.setText(server.smsCode("13900139000"));
        sms.passwordItem.editText.setText("secret1");
        click("注册");
        confirmDataDialog();
        until(() -> answers.success != null);
        assertEquals("13900139000", answers.success.getString("username"));
    }

    @Test
    public void twoQuickCancelsCloseTheDialogAnswerTheGameAndDropLateReplies() throws InterruptedException {
        server.addAccount("late01", "secret1");
        open();
        // Only an ACTION_UP of the back key is dispatched, and the dialog reacts to it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Two back presses 700 ms apart keep the dialog open and send no answer.
        manager.dialog.dispatchKeyEvent(back);
        Thread.sleep(700);
        manager.dialog.dispatchKeyEvent(back);
        assertTrue(manager.dialog.isShowing());
        assertEquals(0, answers.calls);
        ((LoginView2) page()).usernameItem.editText.setText("late01");
        ((LoginView2) page()).passwordItem.editText.setText("secret1");
        int before = server.requests("oauth2/login").size();
        // With the login request in flight, one back press closes the dialog at once and answers
        // 取消登录 with code 0.
        find(manager.dialog.getWindow().getDecorView(), "登录").performClick();
        manager.dialog.dispatchKeyEvent(back);
        assertNull(manager.dialog);
        assertEquals("取消登录", answers.failMsg);
        // The server still receives that login. After one more second of looper time, calls is
        // still 1, so the late reply adds no second answer.
        until(() -> server.requests("oauth2/login").size() == before + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, answers.calls);
        assertEquals(0, (int) answers.failCode);
    }

    @Test
    public void accountCentreButtonOpensTheAccountPage() {
        open();
        // 账号中心 raises a confirmation. Accepting it starts WebActivity from the game's activity.
        click("账号中心");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !prompt.isShowing());
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSession() {
        server.addAccount("out01", "secret1");
        open();
        loginAs("out01", "secret1");
        // Logout answers its listener exactly once and ends the logged-in state.
        xsdk.logout(activity, answers = new Answers());
        assertFalse(manager.isLoggedIn());
        assertEquals(1, answers.calls);
    }
}
