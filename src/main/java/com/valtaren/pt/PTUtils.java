/*
 * Stores the PT systems' login data as strings, booleans and longs through the sp, getString and
 * putString helpers. It also supplies the DES, MD5 and hex helpers used to build login tokens.
 * Each write uses apply, so the new value is visible at once and reaches disk in the background.
 * getIHRSingleLoginData links the two halves by encrypting the stored IHR login name with
 * DESEncryptTS.
 */
package com.valtaren.pt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * PT 各系统（IHR、BPM、VCRM、中台）的登录信息存取，以及 DES 加解密工具。
 * 数据保存在默认 SharedPreferences 中（AppExitTool 退出时会整体清除，只回存 CRM 信息）。
 * 字符串取值不存在时返回 ""，账号信息不存在时返回 null。
 */
public class PTUtils {

    // ---- 这些键名也被其他代码直接读取，不能改 ----
    private static final String PT_CRM_USER = "PT_CRM_USER";
    private static final String PT_CRM_PWD = "PT_CRM_PWD";
    /**
     * Read and written by getSessionId and setSessionId, and removed by clearCrmUserInfo together
     * with the CRM account.
     */
    private static final String PT_SESSION_ID = "pt_session_id";
    /**
     * Written by both setBpmSessionId and setPtRpaCookie, so it holds one value that the later
     * call replaces; clearBpmUserInfo removes it.
     */
    private static final String PT_BPM_SESSION_ID = "pt_bpm_session_id";
    private static final String PT_WENKU_COOKIE = "pt_wenku_cookie";

    private static final String PT_USER_ID = "pt_user_id";
    private static final String PT_EMAIL = "pt_email";
    private static final String PT_PUNCH_TYPE = "pt_punch_type";
    private static final String PT_LOGIN_USER = "pt_login_user";
    private static final String PT_IHR_PASSWORD = "pt_ihr_password";
    private static final String PT_BPM_USER = "pt_bpm_user";
    private static final String PT_BPM_PWD = "pt_bpm_pwd";
    /**
     * Stored as a long, not a string, so it must be read back through getBPMTime.
     */
    private static final String PT_BPM_TIME = "pt_bpm_time";
    private static final String PT_MESSAGE_COOKIE = "pt_message_cookie";
    private static final String PT_VCRM_PERMISSIONS = "pt_vcrm_permissions";
    private static final String PT_VCRM_PUBLIC_KEY = "pt_vcrm_public_key";
    private static final String PT_RPA_PUBLIC_KEY = "pt_rpa_public_key";
    private static final String PT_ZT_PUBLIC_KEY = "pt_zt_public_key";
    private static final String PT_ZT_UUID = "pt_zt_uuid";
    private static final String PT_ZT_SUBACCOUNT = "pt_zt_subaccount";
    private static final String PT_ZT_AUTHKEY = "pt_zt_authkey";
    private static final String PT_ZT_BDRCTOKEN = "pt_zt_bdrctoken";

    /** IHR 单点登录令牌所用的密钥（与 IHR 登录接口相同）。 */
    private static final String IHR_DES_KEY = "DES_KEY_PLACEHOLDER";

    /**
     * Every accessor goes through the default preferences of the given context, so these keys
     * share one file with any other code that uses the default preferences.
     */
    private static SharedPreferences sp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getString(Context context, String key) {
        // The "" default plus the null check make every string getter return "" for a missing key.
        // A non-string value under the key would make SharedPreferences.getString throw
        // ClassCastException.
        String value = sp(context).getString(key, "");
        return value == null ? "" : value;
    }

    private static void putString(Context context, String key, String value) {
        // Null is written as "", so a cleared value reads back exactly like a missing one.
        sp(context).edit().putString(key, value == null ? "" : value).apply();
    }

    // ====================================== IHR ======================================

    public static String getUserId(Context context) {
        return getString(context, PT_USER_ID);
    }

    public static void setUserId(Context context, String userId) {
        putString(context, PT_USER_ID, userId);
    }

    public static String getEmail(Context context) {
        return getString(context, PT_EMAIL);
    }

    public static void setEmail(Context context, String email) {
        putString(context, PT_EMAIL, email);
    }

    public static void setPunchType(Context context, String punchType) {
        putString(context, PT_PUNCH_TYPE, punchType);
    }

    /**
     * 是否显示打卡应用：IHR 返回的打卡类型为空或 "0" 时不显示。
     */
    public static boolean isShowClock(Context context) {
        // Trimmed before the check, so " 0 " counts as "0". "1" shows the clock app, while "",
        // blanks and "0" hide it.
        String punchType = getString(context, PT_PUNCH_TYPE).trim();
        return !TextUtils.isEmpty(punchType) && !"0".equals(punchType);
    }

    public static void setPtLoginUser(Context context, String user, String pwd) {
        // The login name and the password go through two separate apply calls.
        putString(context, PT_LOGIN_USER, user);
        setIHRPassWord(context, pwd);
    }

    public static String getIHRLoginUserName(Context context) {
        return getString(context, PT_LOGIN_USER);
    }

    public static String getIHRPassWord(Context context) {
        return getString(context, PT_IHR_PASSWORD);
    }

    public static void setIHRPassWord(Context context, String pwd) {
        putString(context, PT_IHR_PASSWORD, pwd);
    }

    /**
     * IHR 单点登录参数（拼在 IHR 页面地址的 ? 或 & 之后）：token=带时间戳的 DES 加密登录名。
     * 未登录 IHR 时返回 ""，页面地址不追加参数。
     */
    public static String getIHRSingleLoginData(Context context) {
        String user = getIHRLoginUserName(context);
        if (TextUtils.isEmpty(user)) {
            return "";
        }
        try {
            // A login name "u01" becomes "token=" plus the hex of the encrypted "u01|<current
            // millis>". The value differs between calls in different milliseconds.
            return "token=" + DESEncryptTS(user, IHR_DES_KEY);
        } catch (Exception e) {
            // Any cipher failure yields "", so the page is loaded without the parameter.
            e.printStackTrace();
            return "";
        }
    }

    // ====================================== BPM ======================================

    public static void saveBpmUserInfo(Context context, String user, String pwd) {
        // Unlike putString, null is passed through here, and SharedPreferences treats putString
        // with null like remove.
        sp(context).edit().putString(PT_BPM_USER, user).putString(PT_BPM_PWD, pwd).apply();
    }

    /**
     * @return {账号, 密码}，没有保存时返回 null
     */
    public static String[] getBpmUserInfo(Context context) {
        String user = getString(context, PT_BPM_USER);
        String pwd = getString(context, PT_BPM_PWD);
        // Both parts must be non-empty, so an account with an empty password counts as not saved.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            return null;
        }
        return new String[]{user, pwd};
    }

    public static void clearBpmUserInfo(Context context) {
        // Also removes the BPM/RPA cookie key, so the account and its session disappear together.
        sp(context).edit().remove(PT_BPM_USER).remove(PT_BPM_PWD).remove(PT_BPM_SESSION_ID).apply();
    }

    public static void setBPMTime(Context context, long time) {
        sp(context).edit().putLong(PT_BPM_TIME, time).apply();
    }

    public static long getBPMTime(Context context) {
        // 0 means no time has been stored.
        return sp(context).getLong(PT_BPM_TIME, 0);
    }

    /**
     * BPM / RPA 的会话 cookie，多个 Set-Cookie 以 ',' 连接（TabItem 按 ',' 拆分后逐个写入 WebView）。
     */
    public static void setBpmSessionId(Context context, String cookies) {
        putString(context, PT_BPM_SESSION_ID, cookies);
    }

    public static void setPtRpaCookie(Context context, String cookies) {
        // Same key as setBpmSessionId.
        setBpmSessionId(context, cookies);
    }

    // ====================================== CRM ======================================

    public static void saveCrmUserInfo(Context context, String user, String pwd) {
        sp(context).edit().putString(PT_CRM_USER, user).putString(PT_CRM_PWD, pwd).apply();
    }

    /**
     * @return {账号, 密码}，没有保存时返回 null
     */
    public static String[] getCrmUserInfo(Context context) {
        String user = getString(context, PT_CRM_USER);
        // Only the account has to be non-empty here; the password may come back as "".
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        return new String[]{user, getString(context, PT_CRM_PWD)};
    }

    public static void clearCrmUserInfo(Context context) {
        // Also removes the VCRM session cookie along with the CRM account.
        sp(context).edit().remove(PT_CRM_USER).remove(PT_CRM_PWD).remove(PT_SESSION_ID).apply();
    }

    /**
     * VCRM 会话 cookie：ReceivedCookiesInterceptor 保存的 Set-Cookie，以 ';' 连接。
     */
    public static String getSessionId(Context context) {
        return getString(context, PT_SESSION_ID);
    }

    public static void setSessionId(Context context, String cookies) {
        putString(context, PT_SESSION_ID, cookies);
    }

    public static void setWenKuCookie(Context context, String cookie) {
        putString(context, PT_WENKU_COOKIE, cookie);
    }

    public static String getMessageCookie(Context context) {
        return getString(context, PT_MESSAGE_COOKIE);
    }

    public static void setMessAgeCookie(Context context, String cookie) {
        putString(context, PT_MESSAGE_COOKIE, cookie);
    }

    public static void clearMessageCookie(Context context) {
        sp(context).edit().remove(PT_MESSAGE_COOKIE).apply();
    }

    public static boolean getVcrmPermissions(Context context) {
        // False when nothing has been stored.
        return sp(context).getBoolean(PT_VCRM_PERMISSIONS, false);
    }

    public static void setVcrmPermissions(Context context, boolean permissions) {
        // Stored as a boolean, so reading this key as a string would fail.
        sp(context).edit().putBoolean(PT_VCRM_PERMISSIONS, permissions).apply();
    }

    public static String getVcrmPublicKey(Context context) {
        return getString(context, PT_VCRM_PUBLIC_KEY);
    }

    public static void setVcrmPublicKey(Context context, String key) {
        putString(context, PT_VCRM_PUBLIC_KEY, key);
    }

    public static void setRpaPublicKey(Context context, String key) {
        putString(context, PT_RPA_PUBLIC_KEY, key);
    }

    // ====================================== 中台 ======================================

    public static String getZtPublicKey(Context context) {
        return getString(context, PT_ZT_PUBLIC_KEY);
    }

    public static void setZtPublicKey(Context context, String key) {
        putString(context, PT_ZT_PUBLIC_KEY, key);
    }

    public static String getZtUuid(Context context) {
        return getString(context, PT_ZT_UUID);
    }

    public static void setZtUuid(Context context, String uuid) {
        putString(context, PT_ZT_UUID, uuid);
    }

    public static String getZtSubaccount(Context context) {
        return getString(context, PT_ZT_SUBACCOUNT);
    }

    public static void setZtSubaccount(Context context, String subaccount) {
        putString(context, PT_ZT_SUBACCOUNT, subaccount);
    }

    public static String getZtAuthkey(Context context) {
        return getString(context, PT_ZT_AUTHKEY);
    }

    public static void setZtAuthkey(Context context, String authkey) {
        putString(context, PT_ZT_AUTHKEY, authkey);
    }

    public static String getZtBdrctoken(Context context) {
        return getString(context, PT_ZT_BDRCTOKEN);
    }

    public static void setZtBdrctoken(Context context, String bdrctoken) {
        putString(context, PT_ZT_BDRCTOKEN, bdrctoken);
    }

    // ====================================== 加解密 ======================================

    /**
     * DES 密钥取 key 的前 8 个字节（DESKeySpec），CBC 模式的向量也用这 8 个字节。
     */
    private static Cipher desCipher(int mode, String key, String transformation) throws Exception {
        // DESKeySpec takes the first 8 bytes of the UTF-8 key and throws InvalidKeyException when
        // there are fewer than 8.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance(transformation);
        // The transformation picks the branch. "DES/CBC/PKCS5Padding" contains "/CBC/" and gets an
        // IV made of the same 8 key bytes. The ECB form is initialised without one.
        if (transformation.contains("/CBC/")) {
            cipher.init(mode, secretKey, new IvParameterSpec(keySpec.getKey()));
        } else {
            cipher.init(mode, secretKey);
        }
        return cipher;
    }

    /**
     * DES/CBC/PKCS5Padding，结果 Base64。
     */
    public static String DESEncrypt(String data, String key) throws Exception {
        // PKCS5 padding rounds up to 8-byte blocks: a 5-byte input gives 8 bytes (12 Base64
        // characters), and an 8-byte input gives 16 bytes.
        byte[] bytes = desCipher(Cipher.ENCRYPT_MODE, key, "DES/CBC/PKCS5Padding").doFinal(data.getBytes("UTF-8"));
        // NO_WRAP keeps the Base64 text on one line with no trailing newline.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * DESEncrypt 的逆运算。
     */
    public static String DESDecrypt(String data, String key) throws Exception {
        // Expects the NO_WRAP Base64 that DESEncrypt produces. Base64.decode throws
        // IllegalArgumentException on malformed input, and that reaches the caller like the cipher
        // exceptions.
        byte[] bytes = desCipher(Cipher.DECRYPT_MODE, key, "DES/CBC/PKCS5Padding").doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(bytes, "UTF-8");
    }

    /**
     * 前端（CryptoJS 默认方式）兼容的 DES：DES/ECB/PKCS5Padding，结果 Base64。
     */
    public static String QDDESEncrypt(String data, String key) throws Exception {
        // Same key handling as DESEncrypt but with no IV, so equal inputs under one key give equal
        // output.
        byte[] bytes = desCipher(Cipher.ENCRYPT_MODE, key, "DES/ECB/PKCS5Padding").doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 带时间戳的令牌：对 "data|毫秒时间戳" 做 DES/CBC 加密，结果为大写十六进制（直接拼在 URL 中，无需转义）。
     */
    public static String DESEncryptTS(String data, String key) throws Exception {
        // "u01" becomes "u01|" followed by a 13-digit millisecond count, so the plaintext grows by
        // 14 characters and changes from one millisecond to the next.
        String text = data + "|" + System.currentTimeMillis();
        byte[] bytes = desCipher(Cipher.ENCRYPT_MODE, key, "DES/CBC/PKCS5Padding").doFinal(text.getBytes("UTF-8"));
        // Hex doubles the length: a 24-byte ciphertext gives 48 upper-case characters.
        return toHex(bytes);
    }

    /**
     * IHR 接口令牌：MD5(appId + key + ts)，小写十六进制。
     */
    public static String genToken(String appId, String key, String ts) throws NoSuchAlgorithmException, IOException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest((appId + key + ts).getBytes("UTF-8"));
        // MD5 gives 16 bytes, so the token is 32 characters; toHex yields upper case, which is
        // lowered here.
        return toHex(digest).toLowerCase();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff turns a negative byte into 0–255, so each byte gives exactly two digits,
            // e.g. -1 gives "FF".
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
