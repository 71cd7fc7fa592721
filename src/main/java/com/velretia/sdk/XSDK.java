/*
 * Acts as the single entry point the game calls: one lazily created instance passes init, login,
 * logout, pay, exit, update and lifecycle calls to the login, pay, stat and update managers. It
 * keeps the last Activity given to init or login, along with the sensor manager and listener
 * registered by GetSensorManager. The package-private fields lastAccelZ and fallDetected hold
 * shake state that SensorWatcher reads and writes on every accelerometer event. init stores the
 * client id and key, the channel and XwanApi's context.
 */
package com.velretia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.gdt.action.GDTAction;
import com.velretia.sdk.device.DeviceIdStore;
import com.velretia.sdk.dialog.ExitDialog;
import com.velretia.sdk.grant.PermissionRequester;
import com.velretia.sdk.login.LoginManager;
import com.velretia.sdk.pay.PayManager;
import com.velretia.sdk.stat.AppStateReporter;
import com.velretia.sdk.stat.StatLogger;
import com.velretia.sdk.update.UpdateChecker;
import com.velretia.sdk.utils.LogUtil;
import com.velretia.sdk.xwan.RegistListener;
import com.velretia.sdk.xwan.XwanApi;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * sdk调用统一api
 */
public class XSDK {

    public final static String VERSION = "2.0.8";
    /**
     * 检查更新，没网络或通信失败
     */
    public static final int UPDATE_NET_ERROR = -1;
    /**
     * 检查更新，检查版本失败
     */
    public static final int UPDATE_CHECK_VERSION_FAILURE = -2;
    /**
     * 没有新版本更新
     */
    public static final int UPDATE_NO_NEW_VERSION = -3;

    /**
     * Nothing in this class clears these flags, so once set they stay set for the life of the
     * process.
     */
    private static boolean btnHidden = false;
    private static boolean xwanHidden = false;

    public static void hideBtnTemp() {
        btnHidden = true;
    }

    public static void hideXwan() {
        xwanHidden = true;
    }

    public static boolean isHideBtnTemp() {
        return btnHidden;
    }

    public static boolean isHideXwan() {
        return xwanHidden;
    }

    private static XSDK instance;

    /**
     * Creates the instance lazily, checking again under the class lock so that concurrent first
     * callers share one object.
     */
    public static XSDK getInstance() {
        if (instance == null) {
            synchronized (XSDK.class) {
                if (instance == null) {
                    instance = new XSDK();
                }
            }

        }
        return instance;
    }

    private Activity activity = null;

    public void init(final Activity activity, InitInfo initInfo, SdkListener sdkListener) {
        this.activity = activity;

        // The device id store is initialised before its clientId and clientKey are assigned below.
        DeviceIdStore.getInstance(activity).init(activity);
        ClientConstants.clientId = initInfo.clientId;
        ClientConstants.clientKey = initInfo.clientKey;

        // init channel
        ChannelStore.saveChannel(activity, initInfo.channel);

        // int info
        DeviceIdStore.getInstance(activity).clientId = initInfo.clientId;
        DeviceIdStore.getInstance(activity).clientKey = initInfo.clientKey;
        // getInstance() returns this same singleton, so this equals calling log on this.
        XSDK.getInstance().log(activity, XSDK.OPEN_APP, null);

        // The listener is told of success synchronously with a null argument, before XwanApi
        // receives its context.
        if (sdkListener != null) {
            sdkListener.onSuccess(null);
        }

        XwanApi.setContext(activity);
    }

    private SensorManager sensorManager;
    private SensorWatcher sensorWatcher;

    /**
     * Each call replaces the previous SensorWatcher, and release unregisters it.
     */
    public void GetSensorManager(final Activity activity) {
        if (sensorWatcher != null) {
            sensorManager.unregisterListener(sensorWatcher);
        }
        // Keeps the SensorManager in a field because release and the next call need it to
        // unregister.
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorWatcher = new SensorWatcher(this, activity);
        sensorManager.registerListener(sensorWatcher, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * These fields are shared with SensorWatcher; they are not reset when the watcher is replaced.
     */
    float lastAccelZ;
    boolean fallDetected = false;


    /**
     * Scans the installed APK for entries under META-INF whose name starts with "fnweb" and splits
     * the second path segment on "_". For example, "META-INF/fnweb_cid_42" gives key "cid" and
     * value "42". Names without exactly three parts are skipped, and a later entry with the same
     * key overwrites an earlier one.
     */
    public Map getFileContent(Context context) {
        Map map = new HashMap();
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String name = entry.getName();

                if (name.startsWith("META-INF/fnweb")) {
                    String[] pathParts = name.split("/");
                    String[] configArr = pathParts[1].split("_");
                    if (configArr.length == 3) {
                        map.put(configArr[1], configArr[2]);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
        }
        return map;
    }


    public static final String LOG_KEY_SERVERID = "serverId";
    public static final String LOG_KEY_ROLEID = "roleId";
    public static final String LOG_KEY_ROLENAME = "roleName";
    public static final String LOG_KEY_LEVEL = "level";

    /**
     * 成功打开
     */
    public static final int OPEN_APP = 1;
    /**
     * 打开登录界面
     */
    public static final int OPEN_LOGIN = 2;
    /**
     * 登录成功，选择区服
     */
    public static final int SELECT_SERVER = 3;
    /**
     * 创建角色
     */
    public static final int CREATE_ROLE = 4;
    /**
     * 角色升级
     */
    public static final int LEVEL_UP = 5;


    /**
     * Set by initGDT and read by onResume to decide whether to send the foreground event.
     */
    public static boolean isGdtOpen = false;

    /**
     * 登录统计
     *
     * @param i OPEN_LOGIN|SELECT_SERVER|CREATE_ROLE|LEVEL_UP
     */
    public void log(Activity activity, int i, Bundle bundle) {
        StatLogger.log(activity, i, bundle);
    }

    /**
     * 初始化广点通统计sdk
     */
    public void initGDT(Context context, String activityName, String adId) {
        // Without both an activity name and an ad id, GDT is not initialised and isGdtOpen stays
        // false.
        if (TextUtils.isEmpty(activityName) || TextUtils.isEmpty(adId))
            return;
        GDTAction.init(context, activityName, adId, DeviceIdStore.getInstance(context).gdtChannel);

        isGdtOpen = true;
    }

    /**
     * 登录接口
     */
    public void login(final Activity activity, SdkListener sdkListener) {
        // Overwrites the stored activity, so getActivity reflects the most recent login.
        this.activity = activity;
        // 数据采集
        XSDK.getInstance().log(activity, XSDK.OPEN_LOGIN, null);
        LoginManager.getInstance().login(activity, sdkListener);
    }

    /**
     * 注销接口
     */
    public void logout(final Activity activity, SdkListener sdkListener) {
        // The activity argument is not used.
        LoginManager.getInstance().logout(sdkListener);
    }

    public void setRegistListener(RegistListener listener) {
        // A null listener leaves any listener registered earlier in place.
        if (null != listener) {
            LoginManager.getInstance().setRegistListener(listener);
        }
    }

    public void pay(Activity activity, ProductInfo productInfo, SdkListener sdkListener) {
        PayManager.pay(activity, productInfo, sdkListener);
    }

    /**
     * 应用退出接口
     */
    public void showExitDialog(Activity activity, SdkListener sdkListener) {
        ExitDialog.show(activity, sdkListener);
    }


    public void onResume(Activity activity) {
        LogUtil.i("onResume");
        // The state codes are 2 here, 3 in onStop and 4 in release.
        AppStateReporter.report(activity, 2);
        LoginManager.getInstance().onResume();

        // request permission
        PermissionRequester.requestPermissions();

        PayManager.onResume();

        // set GDT on foreground
        if (isGdtOpen) {
            GDTAction.logAction("START_APP");
        }
    }

    public void onPause(Activity activity) {
        LogUtil.i("onPause");
    }

    public void onStop(Activity activity) {
        LogUtil.i("onStop");
        AppStateReporter.report(activity, 3);
        LoginManager.getInstance().onStop();
    }

    /**
     * Stops the sensor listener before reporting state 4; exceptions from the report are printed
     * and swallowed.
     */
    public void release(Activity activity) {
        if (sensorWatcher != null) {
            sensorManager.unregisterListener(sensorWatcher);
            sensorWatcher = null;
        }
        try {
            AppStateReporter.report(activity, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart(Activity activity) {
        LogUtil.i("onStart");
    }

    public void onRestart(Activity activity) {
        LogUtil.i("onRestart");
    }

    /**
     * 检查更新（版本更新）
     */
    public void checkUpdate(Activity activity, SdkListener sdkListener) {
        UpdateChecker.getInstance().check(activity, sdkListener);
    }

    /**
     * Only the request code, result code and data reach PayManager; the activity is not passed on.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult");
        PayManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null until init or login has been called.
     */
    public Activity getActivity() {
        return activity;
    }
}
