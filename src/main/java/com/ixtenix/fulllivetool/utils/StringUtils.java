/*
 * Static string helpers plus the request metadata the app sends: a header map built from build,
 * device, locale, screen and the stored token, and AES-encrypted parameter payloads for API and
 * web calls. The device id and the channel are worked out once and then stored through
 * Preferences, so later calls return the stored value. It also has emptiness checks, number-string
 * helpers, MD5 hex digests and random strings.
 */
package com.ixtenix.fulllivetool.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rxhttp.wrapper.utils.GsonUtil;

public class StringUtils {
    private StringUtils() {
        // Throws even if the constructor is reached by reflection, so no instance is ever created.
        throw new AssertionError();
    }

    /**
     * is null or its length is 0 or it is made by space
     * <p>pre:null -- true</p>
     * <p>pre:"" -- true</p>
     * <p>pre:"  " -- true</p>
     *
     * @param str
     * @return if string is null or its size is 0 or it is made by space, return true, else return false.
     */
    public static boolean isBlank(String str) {
        return (str == null || str.trim().isEmpty());
    }

    /**
     * is null or its length is 0
     * <p>pre:null -- true</p>
     * <p>pre:"" -- true</p>
     * <p>pre:" " -- true</p>
     *
     * @param str
     * @return if string is null or "null" or its size is 0 or it is made by space, return true, else return false.
     */
    public static boolean isEmpty(CharSequence str) {
        // Also treats the literal "null" as empty, e.g. "null" and "  " both give true; equals
        // matches "null" only when str is a String, so a StringBuilder holding "null" gives false.
        return (str == null || isBlank(str.toString()) || str.equals("null"));
    }

    /**
     * 返回字符串长度
     *
     * @param s
     * @return if s is null or empty, return 0, else return length.
     */
    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    public static String nullStrToEmpty(Object str) {
        return str == null ? "" : (str instanceof String ? (String) str : str.toString());
    }

    /**
     * pattern:[0-9]*
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // "*" also matches nothing, so "" gives true; str must not be null, and the pattern is
        // compiled again on each call.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    // "25.000" --> "25", "25.010"--> "25.01"
    public static String subZeroAndDot(String s) {
        // Trims only when a dot appears after the first character, so "2500" keeps its zeros.
        // "25.010" loses its trailing zero to become "25.01", and "25.000" becomes "25." and then
        // "25". ".50" is left unchanged because its dot is at index 0.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * 获取加密的字符串
     *
     * @param params
     * @return
     */
    public static Map<String, String> getAesEncodeStr(Map<String, ?> params) {
        return getAesEncodeStr(params, "");
    }

    /**
     * Serializes params to JSON, logs it with url, encrypts it and returns it as the single entry
     * "v"; if encryption throws, "v" is an empty string and no error is raised.
     */
    public static Map<String, String> getAesEncodeStr(Map<String, ?> params, String url) {
        String json = GsonUtil.toJson(params);
        Logger.i("Header--url--->%s\nparams-->%s", url, json);
        //加密
        String enKey = "";
        try {
            enKey = AESCipher.aesEncryptString(json);
        } catch (Exception e) {
        }
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("v", enKey);
        return reqMap;
    }

    /**
     * 获取通用的请求头参数
     *
     * @param context
     * @return
     */
    public static Map<String, String> getRequestHeaderMap(Context context) {
        String channel=Preferences.getAppChannel(context);
        Map<String, String> reqHead = new HashMap<>();
        reqHead.put("platform", "android");
        reqHead.put("os", String.format("android-%s-%s-%s", Build.VERSION.SDK_INT, Build.BRAND, Build.MODEL));
        reqHead.put("deviceId", getDeviceID(context));
        reqHead.put("version", String.valueOf(packageCode(context)));
        // The stored channel is preferred; when it is empty, getChannelName reads it from the APK
        // and stores it.
        reqHead.put("channel", isEmpty(channel)?getChannelName(context):channel);
        reqHead.put("country", getCountry(context));
        reqHead.put("language", getLanguage(context));
        reqHead.put("screenWidth", String.valueOf(ScreenUtils.getScreenWidth(context)));
        reqHead.put("screenHeight", String.valueOf(ScreenUtils.getScreenHeight(context)));
        reqHead.put("token",Preferences.getToken(context));
        // token不写入日志
        Map<String, String> logHead = new HashMap<>(reqHead);
        logHead.put("token", "***");
        Logger.t("frag").i("getRequestHeadMap------>" + GsonUtil.toJson(logHead));
        return reqHead;
    }

    /**
     * 唯一标记设备识别码
     *
     * @param context 上下文
     * @return id
     */
    public static String getDeviceID(Context context) {
        String deviceId = Preferences.getDeviceId(context);
        // The first time through, the id comes from ANDROID_ID with a "device_" prefix, or a
        // "self_" random id when that is blank or throws. It is then stored, so it stays the same
        // until the app's data is cleared.
        if (isEmpty(deviceId)) {
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (deviceId == null || deviceId.isBlank()) {
                    deviceId = getRandom16Str();
                } else {
                    deviceId = "device_" + deviceId;
                }
            } catch (Exception e) {
                deviceId = getRandom16Str();
            }
            Preferences.setDeviceId(context, deviceId);
        }
        return deviceId;
    }

    public static String getRandom16Str() {
        // A UUID has 32 hex digits once the dashes are removed; keeping 16 gives a 21-character
        // result such as "self_" followed by 16 hex digits.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return "self_" + uuid.substring(0, 16);
    }

    public static String encryptionMD5(String pwd) {
        if (TextUtils.isEmpty(pwd)) return "";
        try {
            // 获得MD5摘要算法的MessageDigest对象
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            digest.update(pwd.getBytes());
            // 获得密文
            byte[] md5 = digest.digest();

            // 移位 输出字符串
            StringBuilder hexValue = new StringBuilder();
            for (byte b : md5) {
                // The mask turns the signed byte into 0 to 255, e.g. -1 becomes 255, printed as
                // "ff". Values below 16 get a leading zero, e.g. 10 becomes "0a", so the digest is
                // always 32 hex characters.
                int val = b & 0xff;
                if (val < 16)
                    hexValue.append("0");
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }


    public static String getWebParamsStr(){

        String params;
        try {
            // Encrypts an empty parameter map, wraps the result as the JSON object {"v": ...},
            // then URL-encodes that whole JSON in GBK after "key=".
            params = "key=" + URLEncoder.encode(new GsonBuilder().create().toJson(getAesEncodeStr(new HashMap<>())), "GBK");
        } catch (UnsupportedEncodingException e) {
            return "";
        }

        return params;
    }

    /**
     * Unlike the no-argument version, this one URL-encodes the cipher text itself rather than a
     * {"v": ...} wrapper; a failed encryption yields "key=".
     */
    public static String getWebParamsStr(Map<String, ?> params){

        String paramsStr;
        try {
            String json=GsonUtil.toJson(params);
            String enKey = "";
            try {
                enKey = AESCipher.aesEncryptString(json);
            } catch (Exception e) {
            }
            paramsStr = "key=" + URLEncoder.encode(enKey, "GBK");
        } catch (UnsupportedEncodingException e) {
            return "";
        }

        return paramsStr;
    }

    /**
     * 获得当前的应用程序的版本号
     */
    public static int packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code;
        try {
            // Any lookup failure falls back to 0, and that 0 is sent as the "version" header.
            code = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            code = 0;
        }
        return code;
    }

    /**
     * 获得当前的应用程序的版本名称，形如1.1.0
     *
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }


    public static String getLanguage(Context context){
        // Uses the first locale in the current configuration; getCountry can return an empty
        // string when that locale has no region.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getCountry(Context context){
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }


    /**
     * 获取渠道名
     *
     * @param context 上下文
     * @return 若没有配置渠道则为 "release";
     */
    public static String getChannelName(Context context) {
        // A null context gives "release" without storing anything.
        if (context == null) {
            return "release";
        }
        String channel;
        try {
            channel = ChannelReaderUtil.getChannel(context.getApplicationContext());
            // Stores whatever the reader returned, even blank, before the blank check. A blank
            // stored value fails getRequestHeaderMap's isEmpty test, so the APK is read again on
            // the next call.
            Preferences.setAppChannel(context,channel);
        } catch (Exception e) {
            channel = "";
        }
        return isBlank(channel) ? "release" : channel;
    }

    /**
     * 生成随机字符串
     * @param length
     * @return
     */
    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // 62 is the length of the alphabet above, so indices run from 0 to 61; a length of 0
            // or less gives "".
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
