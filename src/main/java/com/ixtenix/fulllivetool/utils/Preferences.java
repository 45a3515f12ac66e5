/*
 * Keeps app state as key/value pairs in the app's default SharedPreferences: login and visitor
 * flags, token, device id, channel, user info JSON, user level and similar settings. Each public
 * setter and getter ties one key constant to a private typed helper, and that helper fetches the
 * preferences from the given Context on every call. Writes use apply, so a value is visible to
 * reads at once while it is saved to disk in the background. A key that was never written reads as
 * its default: empty text, false for flags (true for the first-launch flag) and 0 for the level.
 */
package com.ixtenix.fulllivetool.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixtenix.fulllivetool.bean.UserBean;
import com.google.gson.Gson;

import java.util.Set;

public class Preferences {
    /**
     * These strings are the names stored on disk; renaming one makes values saved under the old
     * name unreadable.
     */
    private static final String SCAN_MODE = "scan_mode";
    private static final String VISITOR_OPEN_ID = "visitor_id";
    private static final String VISITOR_LOGIN = "visitor_login";
    private static final String PREPARE_ID = "prepare_id";
    private static final String POP_DATA = "pop_data";
    private static final String OSS_ROOT = "oss_root";
    private static final String APP_CHANNEL = "app_channel";
    private static final String USER_INFO = "user_info";
    private static final String DEVICE_ID = "device_id";
    private static final String FIRST_IN = "first_in";
    private static final String TOKEN = "token";
    private static final String IS_LOGIN = "is_login";
    private static final String USER_LEVEL = "level";


    public static void setScanMode(Context ctx, boolean scan) {
        saveBoolean(ctx, SCAN_MODE, scan);
    }

    public static boolean isScanMode(Context ctx) {
        return getBoolean(ctx, SCAN_MODE, false);
    }

    public static void setVisitorOpenId(Context ctx, String openId) {
        saveString(ctx, VISITOR_OPEN_ID, openId);
    }

    public static String getVisitorOpenId(Context ctx) {
        return getString(ctx, VISITOR_OPEN_ID, "");
    }

    public static void setVisitorLogin(Context ctx, boolean isLogin) {
        saveBoolean(ctx, VISITOR_LOGIN, isLogin);
    }

    /**
     * Reads the same VISITOR_LOGIN flag that setVisitorLogin writes.
     */
    public static boolean isShowVisitorLogin(Context ctx) {
        return getBoolean(ctx, VISITOR_LOGIN, false);
    }

    public static void setPrepareId(Context ctx, String prepareId) {
        saveString(ctx, PREPARE_ID, prepareId);
    }

    public static String getPrepareId(Context ctx) {
        return getString(ctx, PREPARE_ID, "");
    }

    /**
     * Stored as raw text; this class neither checks nor parses the JSON.
     */
    public static void setPopData(Context ctx, String json) {
        saveString(ctx, POP_DATA, json);
    }

    public static String getPopData(Context ctx) {
        return getString(ctx, POP_DATA, "");
    }

    public static void setOssRoot(Context ctx, String ossRoot) {
        saveString(ctx, OSS_ROOT, ossRoot);
    }

    public static String getOssRoot(Context ctx) {
        return getString(ctx, OSS_ROOT, "");
    }

    public static void setAppChannel(Context ctx, String appChannel) {
        saveString(ctx, APP_CHANNEL, appChannel);
    }

    public static String getAppChannel(Context ctx) {
        return getString(ctx, APP_CHANNEL, "");
    }

    /**
     * getUserInfo parses this text with Gson as a UserBean, so it should be JSON for that type.
     */
    public static void setUserInfo(Context ctx, String userInfo) {
        saveString(ctx, USER_INFO, userInfo);
    }

    public static String getUserInfoStr(Context ctx) {
        return getString(ctx, USER_INFO, "");
    }
    /**
     * Returns null when nothing is stored, or when the text is blank or the literal "null" (see
     * StringUtils.isEmpty); otherwise Gson parses it, and malformed JSON makes Gson throw rather
     * than return null.
     */
    public static UserBean getUserInfo(Context ctx) {
        String userStr = getUserInfoStr(ctx);
        if(StringUtils.isEmpty(userStr)){
            return null;
        }
        return new Gson().fromJson(userStr,UserBean.class);
    }

    public static void setDeviceId(Context ctx, String deviceId) {
        saveString(ctx, DEVICE_ID, deviceId);
    }

    public static String getDeviceId(Context ctx) {
        return getString(ctx, DEVICE_ID, "");
    }

    public static void setFirstIn(Context ctx, boolean first) {
        saveBoolean(ctx, FIRST_IN, first);
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until setFirstIn(false) is
     * called.
     */
    public static boolean isFirstIn(Context ctx) {
        return getBoolean(ctx, FIRST_IN, true);
    }
    public static void setToken(Context ctx, String token) {
        saveString(ctx, TOKEN, token);
    }

    public static String getToken(Context ctx) {
        return getString(ctx, TOKEN, "");
    }
    public static void setIsLogin(Context ctx, boolean isLogin) {
        saveBoolean(ctx, IS_LOGIN, isLogin);
    }

    public static boolean isLogin(Context ctx) {
        return getBoolean(ctx, IS_LOGIN, false);
    }

    public static void setUserLevel(Context ctx, int level) {
        saveInt(ctx, USER_LEVEL, level);
    }

    public static int getUserLevel(Context ctx) {
        return getInt(ctx, USER_LEVEL, 0);
    }

    //getter
    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    //setter
    private static void saveBoolean(Context context, String key, boolean value) {
        // apply queues the disk write and returns at once; it does not report whether the write
        // succeeded.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    private static void saveInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    private static void saveLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    private static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static void removeString(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    private static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        return getPreferences(context).getStringSet(key, defValue);
    }

    private static void saveStringSet(Context context, String key, Set<String> valueSet) {
        // Putting a null set removes the key, so the key is first cleared in one apply and then
        // written with valueSet in a second, separate apply.
        getPreferences(context).edit().putStringSet(key, null).apply();
        getPreferences(context).edit().putStringSet(key, valueSet).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Resolves the package's default preferences file on each call, so every helper here
        // shares one file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
