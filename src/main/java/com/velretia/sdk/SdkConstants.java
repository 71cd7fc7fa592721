/*
 * Holds the SDK's server addresses, API paths, SharedPreferences file and key names, and manifest
 * meta-data keys as public static strings. The file and meta-data names are built from the private
 * brandName when the class loads. All fields are non-final, so any code can reassign them at
 * runtime, but derived values keep whatever they were given at load time.
 */
package com.velretia.sdk;

/**
 * sdk常量类
 */
public class SdkConstants {
    /**
     * 品牌名称（英文名，不带空格）
     */
    private static String brandName = "velretia";
    // 设备id
    public static String deviceIdKey = "sp_key_deviceid";
    // uid 用户id
    public static String uidKey = "sp_key_uid";
    // 渠道信息acode
    public static String channelInfoKey = "sp_key_channel_inf";

    // base url
    public static String apiBaseUrl = "https://api.sdk-vendor.example/";
    /**
     * Copies apiBaseUrl once at class load, so reassigning apiBaseUrl afterwards leaves this
     * unchanged.
     */
    public static String defaultApiUrl = apiBaseUrl;
    /**
     * Both fallback addresses currently hold the same value as apiBaseUrl.
     */
    public static String apiBackupUrl = "https://api.sdk-vendor.example/";
    public static String apiSecondaryUrl = "https://api.sdk-vendor.example/";

    // dcs url
    public static String dcsUrl = "https://dcs.sdk-vendor.example/";

    // 用户协议 URL
    public static String agreementUrl = "https://www.game-portal.example/agreement.html";

    //小游戏apiUrl
    public static String miniAppUrl = "https://miniapp.sdk-vendor.example/";

    // api auto_login
    public static String autoLoginPath = "service/user/auto_login";

    /**
     * These paths have no leading slash, while the base URLs end with one.
     */
    public static String loginPath = "oauth2/login";
    public static String regPath = "oauth2/reg";
    public static String phoneLoginPath = "oauth2/phone_login";
    // 短信验证码
    public static String smsCodePath = "oauth2/sms_code";

    // 支付类型list
    public static String payTypePath = "service/pay/type";
    // 支付下单请求
    public static String payOrderPath = "service/pay/order";
    // 支付结果轮询
    public static String payResultPath = "service/pay/result";

    // 游戏Ui信息、游戏更新信息
    public static String versionInfoPath = "service/version/get_info";

    /**
     * Unlike the other paths, these two sit under "gad_1/user/".
     */
    public static String quickRegPath = "gad_1/user/qszzreg";
    public static String quickPayPath = "gad_1/user/qszzpay";

    /**
     * An account check path under oauth2.
     */
    public static String checkSmPath = "oauth2/check_sm";
    //绑定统码 密码
    public static String bindCardPath = "service/mycenter/bind_card_do";
    //个人中心-账号信息url
    public static String mycenterMainPath = "service/mycenter/main";
    //个人中心-小助手url
    public static String mycenterHelperPath = "service/mycenter/helper";

    /**
     * ChannelStore only writes this key while it is empty, and returns "" for it when it holds
     * whitespace or "null".
     */
    public static String channelIdKey = "sp_key_channelid";

    /**
     * ChannelStore.saveChannel overwrites this key on every valid call.
     */
    public static String channelIdRawKey = "sp_key_channelid_raw";
    /**
     * Read with a default of -1 when it is absent.
     */
    public static String modifyTimeKey = "sp_key_app_modify_time";

    // use type key
    public static String useTypeKey = "sp_key_use_type";
    /**
     * The two values stored under useTypeKey.
     */
    public static String normalUseType = "normal";
    public static String tempUseType = "temp";

    /**
     * A key prefix; this class does not append anything to it.
     */
    public static String fnwebCidPrefix = "fnweb_cid_";

    /**
     * Derived once from brandName when the class loads, e.g. channelSpFile =
     * "sp_file_channel_sdk_velretia". Renaming any of these file names leaves values already saved
     * under the old name unreachable.
     */
    public static String sdkSpSuffix = "sdk_" + brandName;
    public static String channelSpFile = "sp_file_channel_" + sdkSpSuffix;
    public static String deviceSpFile = "sp_file_device_" + sdkSpSuffix;
    public static String uidSpFile = "sp_file_uid_" + sdkSpSuffix;
    public static String userSpFile = "sp_file_user_" + sdkSpSuffix;
    public static String lastPayIconSpFile = "sp_file_last_pay_icon_"
            + sdkSpSuffix;
    // 缓存充值消息列表
    public static String cacheListSpFile = "cz_cahce_list_" + sdkSpSuffix;

    /**
     * e.g. "com.velretia.channelId".
     */
    public static String channelIdMetaKey = "com." + brandName + ".channelId";
    /**
     * Built the same way as channelIdMetaKey, giving "com.velretia.packageType" and
     * "com.velretia.packageHd".
     */
    public static String packageTypeMetaKey = "com." + brandName
            + ".packageType";
    public static String packageHdMetaKey = "com." + brandName + ".packageHd";

    /**
     * 获取品牌名称
     */
    public static String getBrandName() {
        // brandName is private, and this class assigns it only in its initializer, so the
        // brand-derived names above always agree with the value returned here.
        return brandName;
    }

}
