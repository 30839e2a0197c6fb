/*
 * Persists the app's small settings and cached objects in five private SharedPreferences files:
 * sp_name_status, sp_name_user, sp_name_config, sp_name_setting and sp_name_cookie. Every method
 * opens its file by name on each call and keeps no fields, so a save and its read meet only
 * through matching file and key strings. Objects are stored as Gson JSON strings and parsed back
 * on read, while flags, ids and cookies use typed values with a fixed default when nothing is
 * saved. Some writes use commit, which blocks until written, and others use apply, which returns
 * at once and writes in the background.
 */
package com.renvonor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvonor.model.entity.CashOutInfo;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.model.entity.UserInfo;

import java.util.Map;

public class SPUtil {

    /**
     * 获取当前版本的打开状态.
     *
     * @param context 上下文
     * @return 未保存过时为true；保存后为false
     */
    public static boolean openAppStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_status", Activity.MODE_PRIVATE);
        // Because the key carries the version name, each new version starts at true until
        // saveOpenAppStatus runs under it; version 2.3 would use the key "sp_key_open_app-2.3".
        String key = "sp_key_open_app-" + PhoneUtil.getAppVersionName(context);
        boolean result = sharedPreferences.getBoolean(key, true);
        return result;
    }

    /**
     * 保存当前版本的打开状态.
     *
     * @param context 上下文
     */
    public static void saveOpenAppStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_status", Activity.MODE_PRIVATE);
        // Must build the same key as openAppStatus, or the flag written here is never read.
        String key = "sp_key_open_app-" + PhoneUtil.getAppVersionName(context);
        // commit blocks until the value is written, so the false flag is stored before this method
        // returns.
        sharedPreferences.edit().putBoolean(key, false).commit();
    }

    /**
     * 对于用户是否显示引导.
     *
     * @param context 上下文
     * @return isShow true显示引导；false不显示引导
     */
    public static boolean showGuide(Context context, String spKey) {
        // The caller supplies the key; an unsaved key reads true, so a guide shows until
        // saveStatus stores false under it.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_status", Activity.MODE_PRIVATE);
        boolean result = sharedPreferences.getBoolean(spKey, true);
        return result;
    }

    /**
     * 对于用户是否显示引导小手势
     *
     * @param context 上下文
     * @return isShowPointer true显示小手势；false不显示小手势
     */
    public static boolean showPointer(Context context, String spKey) {
        // Same file, default and lookup as showGuide, so the two differ only by the key the caller
        // passes.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_status", Activity.MODE_PRIVATE);
        boolean result = sharedPreferences.getBoolean(spKey, true);
        return result;
    }

    /**
     * 保存引导状态.
     *
     * @param context 上下文
     */
    public static void saveStatus(Context context, String spKey) {
        // A null context makes this a no-op instead of reaching getSharedPreferences.
        if (null != context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_status", Activity.MODE_PRIVATE);
            // Writes false, the value that makes showGuide and showPointer return false for this
            // key.
            sharedPreferences.edit().putBoolean(spKey, false).commit();
        }
    }

    /**
     * save the userinfo.
     *
     * @param context  应用上下文
     * @param userInfo 用户信息
     */
    public static void saveUserLoginInfo(Context context, UserInfo userInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Activity.MODE_PRIVATE);
        // The whole UserInfo is serialized as one JSON string, so a later save replaces every
        // field, including the id that FCMUtil uses for the user topic.
        sharedPreferences.edit().putString("sp_key_userinfo", new Gson().toJson(userInfo)).commit();
    }

    /**
     * 获取用户信息.
     *
     * @param context 应用上下文
     * @return userInfo
     */
    public static UserInfo getUserLoginInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Activity.MODE_PRIVATE);
        // Callers such as FCMUtil check the result and its id for null before building a topic
        // from it.
        UserInfo userInfo = new Gson().fromJson(sharedPreferences.getString("sp_key_userinfo", ""), UserInfo.class);
        return userInfo;
    }

    /**
     * save the account.
     *
     * @param context 应用上下文
     * @param account 字符串
     */
    public static void saveAccount(Context context, String account) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Activity.MODE_PRIVATE);
        // Kept in the same file as the user info but under its own key, so either can change
        // without touching the other.
        sharedPreferences.edit().putString("sp_key_account", account).commit();
    }

    /**
     * 获取账号.
     *
     * @param context 应用上下文
     * @return 账号
     */
    public static String getAccount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Activity.MODE_PRIVATE);
        // Returns the empty default when no account was saved.
        String account = sharedPreferences.getString("sp_key_account", "");
        return account;
    }

    /**
     * 保存配置信息.
     *
     * @param context    应用上下文
     * @param configInfo 配置信息
     */
    public static void saveConfigInfo(Context context, ConfigInfo configInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The config is kept as one JSON string in sp_name_config, the file that also holds both
        // discounts and the loaded flag.
        String configInfoJson = new Gson().toJson(configInfo);
        editor.putString("sp_key_configinfo", configInfoJson);
        editor.commit();
    }

    /**
     * 获取配置信息.
     *
     * @param context 应用上下文
     * @return 配置信息
     */
    public static ConfigInfo getConfigInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_config", Activity.MODE_PRIVATE);
        String configInfoJson = sharedPreferences.getString("sp_key_configinfo", "");
        // Parsed as a whole on each call, so every read builds a new ConfigInfo from the stored
        // text.
        ConfigInfo configInfo = new Gson().fromJson(configInfoJson, ConfigInfo.class);
        return configInfo;
    }


    /**
     * 保存vip会员折扣
     *
     * @param context      应用上下文
     * @param discountInfo 折扣信息
     */
    public static void saveVipDiscount(Context context, DiscountInfo discountInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String configInfoJson = new Gson().toJson(discountInfo);
        // Stored beside the car discount in sp_name_config; the two differ only in key, so each
        // save replaces just its own entry.
        editor.putString("sp_key_discount_vip", configInfoJson);
        editor.commit();
    }

    /**
     * 获取vip会员折扣
     *
     * @param context 应用上下文
     * @return 折扣信息
     */
    public static DiscountInfo getVipDiscount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_config", Activity.MODE_PRIVATE);
        String discountJson = sharedPreferences.getString("sp_key_discount_vip", "");
        // Same pattern as getConfigInfo: the JSON under the vip key is parsed into a DiscountInfo
        // on every call.
        DiscountInfo discountInfo = new Gson().fromJson(discountJson, DiscountInfo.class);
        return discountInfo;
    }


    /**
     * 保存座驾折扣
     *
     * @param context      应用上下文
     * @param discountInfo 折扣信息
     */
    public static void saveCarDiscount(Context context, DiscountInfo discountInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String discountInfoJson = new Gson().toJson(discountInfo);
        editor.putString("sp_key_discount_car", discountInfoJson);
        editor.commit();
    }

    /**
     * 获取座驾折扣
     *
     * @param context 应用上下文
     * @return 折扣信息
     */
    public static DiscountInfo getCarDiscount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_config", Activity.MODE_PRIVATE);
        String discountCarJson = sharedPreferences.getString("sp_key_discount_car", "");
        DiscountInfo discountInfo = new Gson().fromJson(discountCarJson, DiscountInfo.class);
        return discountInfo;
    }

    /**
     * 保存直播间设置
     *
     * @param context  应用上下文
     * @param settings 直播间设置
     */
    public static void saveLiveSetting(Context context, Map<String, String> settings) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The whole map is written as one JSON object, so keys absent from the passed map are
        // dropped from the stored settings.
        String discountCarJson = new Gson().toJson(settings);
        editor.putString("sp_key_live_setting", discountCarJson);
        editor.commit();
    }

    /**
     * 获取直播间设置
     *
     * @param context 应用上下文
     * @return 直播间设置
     */
    public static Map<String, String> getLiveSetting(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        String discountCarJson = sharedPreferences.getString("sp_key_live_setting", "");
        // Parsed with the raw Map class, so Gson picks the map type and the String value type is
        // not checked; values saved by saveLiveSetting come back as the strings they were.
        Map<String, String> settings = new Gson().fromJson(discountCarJson, Map.class);
        return settings;
    }

    /**
     * 保存关注推送开关
     *
     * @param context 应用上下文
     * @param status  true:开启,false:关闭
     */
    public static void saveFollowNotification(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("sp_key_setting_follow_notification", status);
        // apply returns at once and writes the file in the background; reads in this process see
        // the new value right away.
        editor.apply();
    }

    /**
     * 获取关注推送开关
     *
     * @param context 应用上下文
     * @return 是否打开关注推送开关
     */
    public static boolean getFollowNotification(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        // Defaults to true, so the follow switch reads as on until the user turns it off.
        boolean status = sharedPreferences.getBoolean("sp_key_setting_follow_notification", true);
        return status;
    }

    /**
     * 保存Top推送开关
     *
     * @param context 应用上下文
     * @param status  true:开启，false:关闭
     */
    public static void saveTopNotification(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("sp_key_setting_top_notification", status);
        editor.apply();
    }

    /**
     * 获取Top推送开关
     *
     * @param context 应用上下文
     * @return 是否打开Top推送开关
     */
    public static boolean getTopNotification(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        // Same default as the follow switch: on until saveTopNotification stores false.
        boolean status = sharedPreferences.getBoolean("sp_key_setting_top_notification", true);
        return status;
    }

    /**
     * 保存 App Cookie
     *
     * @param context   应用上下文
     * @param cookieApp cookie值
     */
    public static void saveCookieApp(Context context, String cookieApp) {
        // Cookies live in their own sp_name_cookie file, apart from the user data, and are written
        // with commit.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_cookie", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sp_key_cookie_app", cookieApp);
        editor.commit();
    }

    /**
     * 获取 App Cookie
     *
     * @param context 应用上下文
     * @return cookie值
     */
    public static String getCookieApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_cookie", Activity.MODE_PRIVATE);
        String result = sharedPreferences.getString("sp_key_cookie_app", "");
        return result;
    }

    /**
     * 保存 JSESSIONID Cookie
     *
     * @param context   应用上下文
     * @param cookieApp cookie值
     */
    public static void saveJsessionId(Context context, String cookieApp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_cookie", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the session value under its own key, so saving it leaves the app cookie
        // untouched.
        editor.putString("sp_key_cookie_jsessionid", cookieApp);
        editor.commit();
    }

    /**
     * 获取 JSESSIONID Cookie
     *
     * @param context 应用上下文
     * @return cookie值
     */
    public static String getJsessionId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_cookie", Activity.MODE_PRIVATE);
        String result = sharedPreferences.getString("sp_key_cookie_jsessionid", "");
        return result;
    }

    /**
     * 保存直播间id
     *
     * @param context 应用上下文
     * @param id      直播间id
     */
    public static void saveIsInsideChat(Context context, int id) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The room id is stored as an int; getIsInsideChat returns -1 when nothing was saved.
        editor.putInt("sp_key_is_inside_chat", id);
        editor.apply();
    }

    /**
     * 获取进入的直播间id
     *
     * @param context 应用上下文
     * @return 直播间id
     */
    public static int getIsInsideChat(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        int id = sharedPreferences.getInt("sp_key_is_inside_chat", -1);
        return id;
    }


    /**
     * 保存系统推送开关
     *
     * @param context 应用上下文
     * @param status  true:开启,false:关闭
     */
    public static void saveSystemNotification(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("sp_key_setting_system_notification", status);
        editor.apply();
    }

    /**
     * 获取系统推送开关
     *
     * @param context 应用上下文
     * @return 是否打开系统推送开关
     */
    public static boolean getSystemNotification(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        // Like the other push switches, defaults to true.
        boolean status = sharedPreferences.getBoolean("sp_key_setting_system_notification", true);
        return status;
    }

    /**
     * 保存提现账户信息.
     *
     * @param context  应用上下文
     * @param cashInfo cashoutinfo
     */
    public static void saveCashOutInfo(Context context, CashOutInfo cashInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Activity.MODE_PRIVATE);
        // Saved in sp_name_user next to the login info, under the key cashout_info.
        sharedPreferences.edit().putString("cashout_info", new Gson().toJson(cashInfo)).commit();
    }

    /**
     * 获取提现信息
     *
     * @param context 应用上下文
     * @return cashoutinfo
     */
    public static CashOutInfo getUserCashOutInfo(Context context) {
        // The only getter here that checks for a null context; it returns null before touching
        // SharedPreferences.
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Activity.MODE_PRIVATE);
        CashOutInfo result = new Gson().fromJson(sharedPreferences.getString("cashout_info", ""), CashOutInfo.class);
        return result;
    }
    /**
     * 设置是否在直播间内
     *
     * @param context  应用上下文
     * @param isInside 是否在直播间内
     */
    public static void saveIsInsideStreaming(Context context, boolean isInside) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written with apply, like the chat id; getIsInsideStreaming reads false until a value is
        // saved.
        editor.putBoolean("sp_key_is_inside_streaming", isInside);
        editor.apply();
    }

    /**
     * 获取是否在直播间内
     *
     * @param context 应用上下文
     * @return 是否在直播间内
     */
    public static boolean getIsInsideStreaming(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("sp_name_setting", Activity.MODE_PRIVATE);
        // Defaults to false, unlike the push switches, so being inside a stream is only reported
        // after saveIsInsideStreaming(true).
        boolean isInside = sharedPreferences.getBoolean("sp_key_is_inside_streaming", false);
        return isInside;
    }

    /**
     * 设置配置信息已经加载完毕
     *
     * @param context  应用上下文
     * @param isLoaded 是否已经加载完毕
     */
    public static void saveIsConfigLoaded(Context context, boolean isLoaded) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("sp_name_config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored in sp_name_config next to the config itself, but written with apply while
        // saveConfigInfo uses commit.
        editor.putBoolean("sp_config_loaded", isLoaded);
        editor.apply();
    }

    /**
     * 是否已经加载完毕
     *
     * @param context 应用上下文
     * @return 是否已经加载完毕
     */
    public static boolean getIsConfigLoaded(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("sp_name_config", Activity.MODE_PRIVATE);
        // Reads false until a save, so on a fresh install the config counts as not yet loaded.
        boolean isLoaded = sharedPreferences.getBoolean("sp_config_loaded", false);
        return isLoaded;
    }
}
