/*
 * Robolectric tests of the SDK's startup entry points against the shared local server from
 * TestSupport. They cover init, event logging and lifecycle state reports, the GDT hook, reading
 * settings from entry names in the APK, the mini-game report requests and the tokenless check_sm
 * request during login. Most tests init with their own client id, call XSDK, then wait with until,
 * which idles the main looper, for a recorded request whose parameters match. Recorded requests
 * and SDK singletons persist across tests in the sandbox, so some checks count requests relative
 * to a baseline taken before the action.
 */
package com.velretia.sdk;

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
import android.content.Context;
import android.os.Bundle;

import com.qq.gdt.action.GDTAction;
import com.velretia.sdk.TestSupport.Answers;
import com.velretia.sdk.device.DeviceIdStore;
import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.login.data.AccountKeys;
import com.velretia.sdk.login.data.AccountStore;
import com.velretia.sdk.xwan.XwanApi;
import com.velretia.stub.SdkServerStub;
import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.http.RequestParams;
import com.velretia.xutils.http.client.HttpRequest.HttpMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Must stay above xsdk because field initializers run in order, and TestSupport.server() has
     * to point the SdkConstants URLs at the local server before SDK classes load.
     */
    final SdkServerStub server = TestSupport.server();
    final XSDK xsdk = XSDK.getInstance();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Fills an InitInfo with the given client id and channel and a fixed key, runs XSDK.init on
     * the activity, and returns the recorder so the test can see how init answered.
     */
    private Answers init(String clientId, String channel) {
        InitInfo info = new InitInfo();
        info.clientId = clientId;
        info.clientKey = "key";
        info.channel = channel;
        Answers answers = new Answers();
        xsdk.init(activity, info, answers);
        return answers;
    }

    /** Waits for a request to the path carrying all the given key/value pairs. */
    private void sent(String path, String... kv) {
        // kv alternates key and value. For sent("dcs/", "event", "1", "client_id", "1001") a
        // request matches only if p.get("event") is "1" and p.get("client_id") is "1001". The
        // check runs over every request recorded so far, including earlier tests', which the
        // per-test client id keeps apart. An odd-length kv throws on kv[i + 1].
        until(() -> server.requests(path).stream().anyMatch(p -> {
            for (int i = 0; i < kv.length; i += 2) {
                // Calling equals on the expected value means a key missing from the request (null)
                // simply fails the match.
                if (!kv[i + 1].equals(p.get(kv[i]))) return false;
            }
            return true;
        }));
    }

    @Test
    public void initAnswersKeepsTheFirstChannelAndReportsOpenApp() {
        Answers answers = init("1001", "c7");
        // Init answers exactly once, and that answer leaves no success bundle.
        assertEquals(1, answers.calls);
        assertNull(answers.success);
        // After a second init with channel c8, ChannelStore still reports the first channel c7,
        // while the raw key in the channel preferences file holds the latest value c8.
        init("1001", "c8");
        assertEquals("c7", ChannelStore.getChannel(activity));
        assertEquals("c8", activity.getSharedPreferences(SdkConstants.channelSpFile, Context.MODE_PRIVATE)
                .getString(SdkConstants.channelIdRawKey, null));
        // Opening the app must reach the stats path as event 1, tagged with this client id and the
        // store's current device id.
        sent("dcs/", "event", "1", "client_id", "1001", "device_id", DeviceIdStore.getInstance(activity).currentDeviceId);
    }

    @Test
    public void logAndLifecycleReachTheStatsService() {
        init("1002", "c7");
        Bundle bundle = new Bundle();
        bundle.putString(XSDK.LOG_KEY_SERVERID, "s1");
        bundle.putString(XSDK.LOG_KEY_ROLEID, "r1");
        bundle.putString(XSDK.LOG_KEY_ROLENAME, "勇者");
        bundle.putInt(XSDK.LOG_KEY_LEVEL, 12);
        // CREATE_ROLE with this bundle must arrive as event 4, with every bundle value sent as a
        // string, so the int level 12 is matched as "12".
        xsdk.log(activity, XSDK.CREATE_ROLE, bundle);
        sent("dcs/", "event", "4", "serverId", "s1", "roleId", "r1", "roleName", "勇者", "level", "12", "client_id", "1002");
        // Resume, stop and release together must produce state reports 2, 3 and 4 for this client.
        // Since sent only checks that a match exists, the order of arrival is not checked.
        xsdk.onResume(activity);
        xsdk.onStop(activity);
        xsdk.release(activity);
        for (String state : new String[] {"2", "3", "4"}) {
            sent("dcs/", "state", state, "client_id", "1002");
        }
    }

    @Test
    public void gdtStartsOnlyWithActivityNameAndAdId() {
        init("1003", "c7");
        // actions and channel are static on GDTAction and live across tests, so actions recorded
        // earlier are cleared first.
        GDTAction.actions.clear();
        // An empty ad id leaves isGdtOpen false, so the following resume records no action.
        xsdk.initGDT(activity, "act", "");
        assertFalse(XSDK.isGdtOpen);
        xsdk.onResume(activity);
        assertTrue(GDTAction.actions.isEmpty());
        // With both an activity name and an ad id, GDT gets the device store's non-empty
        // gdtChannel. The next resume then records exactly one START_APP.
        xsdk.initGDT(activity, "act", "ad1");
        assertEquals(DeviceIdStore.getInstance(activity).gdtChannel, GDTAction.channel);
        assertFalse(GDTAction.channel.isEmpty());
        xsdk.onResume(activity);
        assertEquals(Collections.singletonList("START_APP"), GDTAction.actions);
    }

    @Test
    public void fileContentReadsSettingsFromTheApk() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The temporary .apk holds only two empty entries. The settings come from the entry
            // names: META-INF/fnweb_cid_123 must yield the single pair cid → 123, and MANIFEST.MF
            // must add nothing.
            zip.putNextEntry(new ZipEntry("META-INF/fnweb_cid_123"));
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        }
        // getFileContent reads the file at sourceDir, so this makes it read the zip above.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(Collections.singletonMap("cid", "123"), xsdk.getFileContent(activity));
    }

    @Test
    public void miniGameReportsCallTheirFollowUps() throws Exception {
        init("1004", "c7");
        // Clears XwanApi's cached deviceInfo field by reflection, and its context, so the requests
        // below rebuild them from this test's activity.
        Field cached = XwanApi.class.getDeclaredField("deviceInfo");
        cached.setAccessible(true);
        cached.set(null, null);
        XwanApi.setContext(null);
        // Baselines for the request lists, which persist across tests, so later checks index and
        // count from here.
        int regs = server.requests("qszzreg").size(), pays = server.requests("qszzpay").size();
        // A null context and an unknown type are sent first. The later assertion that qszzreg grew
        // by exactly one shows that neither of them produced a registration request.
        XwanApi.request(null, XwanApi.registType);
        XwanApi.request(activity, "other");
        // The stub now answers with these two follow-up URLs, and the registration that follows
        // must cause requests to both.
        server.setFollowUps(server.url() + "f1", server.url() + "f2");
        XwanApi.request(activity, XwanApi.registType);
        until(() -> server.requests("/f1").size() > 0 && server.requests("/f2").size() > 0);
        // The first registration after the baseline carries client id 1004 under the key cliendid.
        // The latest f1 request must carry exactly the same parameters.
        Map<String, String> reg = server.requests("qszzreg").get(regs);
        assertEquals("1004", reg.get("cliendid"));
        assertEquals(reg, server.requests("/f1").get(server.requests("/f1").size() - 1));
        // The pay report goes to qszzpay and must not add a second registration.
        XwanApi.request(activity, XwanApi.payType);
        until(() -> server.requests("qszzpay").size() > pays);
        assertEquals(regs + 1, server.requests("qszzreg").size());
        // With no arguments, this clears the follow-ups, so registrations in later tests get none.
        server.setFollowUps();
    }

    /** check_sm requests that are not LoginManager's check (which carries the token). */
    private List<Map<String, String>> smSends() {
        return server.requests("check_sm").stream().filter(p -> !p.containsKey("token")).collect(Collectors.toList());
    }

    @Test
    public void smCheckSendsTheDeviceIdOnlyWhenIsSmIsFalse() {
        init("1005", "c7");
        // Grants the three permissions LoginTest's prompt checks, so login goes ahead without the
        // prompt.
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        server.addAccount("sm01", "secret1");
        RequestParams params = new RequestParams();
        params.add("username", "sm01");
        params.add("password", "secret1");
        // Logs sm01 in over HTTP so the stub issues a token. Saving an account with that token as
        // the last login lets each xsdk.login below finish from the stored token.
        new HttpRequester().send(HttpMethod.POST, server.url() + "oauth2/login", params, new RequestCallback());
        until(() -> server.tokenOf("sm01") != null);
        new AccountStore(activity).set(new Account("1", "sm01", server.tokenOf("sm01")), AccountKeys.LAST_LOGIN);
        int sends = smSends().size();
        // Tries isSm as true, null, the string "false" and Boolean false, in turn. Each round
        // waits for a success answer and for a new check_sm request of any kind.
        for (Object isSm : new Object[] {Boolean.TRUE, null, "false", Boolean.FALSE}) {
            server.setSm(isSm);
            int checks = server.requests("check_sm").size();
            Answers answers = new Answers();
            xsdk.login(activity, answers);
            until(() -> answers.success != null && server.requests("check_sm").size() > checks);
        }
        until(() -> smSends().size() > sends);
        // Across the four rounds exactly one tokenless check_sm must appear after the baseline,
        // and it must carry the current device id.
        assertEquals(sends + 1, smSends().size());
        assertEquals(DeviceIdStore.getInstance(activity).currentDeviceId, smSends().get(sends).get("device_id"));
    }
}
