/*
 * Stores app settings in one private SharedPreferences file through a lazily created singleton,
 * with typed getters and setters over fixed key names. Every string goes through putString and
 * getString, which XOR each char with KEY on write and again on read, so stored text is masked but
 * round-trips unchanged. Ints, booleans, floats and longs are stored as given, and each write
 * commits synchronously. The static save and get methods serialize Serializable objects to Base64
 * into a file named by the caller, without the XOR step.
 */
package com.ixvetec.menjin.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HCFPreference {

    private final String PREFERENCES = "szhcf_preferences";
    private final String PREFERENCE_TOKEN = "token";
    private final String PREFERENCE_TOKEN_TIME = "tokenTime";
    private final String PREFERENCE_KEY_PUB = "keypub";
    private final String PREFERENCE_AES_KEY = "keyaes";
    private final String PREFERENCE_AES_IV = "keyIV";
    private final String PREFERENCE_USER_NUMBER = "usernumber";
    private final String PREFERENCE_IS_LOGIN = "login";
    private final String PREFERENCE_USER_ID = "userId";
    private final String PREFERENCE_VENDOR_ID = "vendorId";
    private final String PREFERENCE_USER_NAME = "userName";
    private final String PREFERENCE_WUYEBH = "wuyebh";
    private final String PREFERENCE_WUYEDOOR = "wuyedoor";
    private final String PREFERENCE_UID = "u_id";

    private final String PREFERENCE_AES_KEY_STATUE = "isHadkey";
    private final String PREFERENCE_IS_VENDOR = "isVendor";
    private final String PREFERENCE_PASSWORD = "password";
    private final String PREFERENCE_USER_WUYENAME = "wuyename";
    private final String PREFERENCE_USER_BIANHAO = "sbbianhao";
    private final String PREFERENCE_WUYEID = "wuyeid";
    private final String PREFERENCE_UPDATETIME = "updatetime";
    private final String PREFERENCE_DOORBIANHAO = "doorbianhao";
    private final String PREFERENCE_MP3 = "lingsheng";

    /**
     * This is the mask for encryptDecrypt. After the char cast, only its low 16 bits affect the
     * result.
     */
    private final int KEY = 0xD7311;

    /**
     * setToken and setTokenTime update these fields, but getToken and getTokenTime read the stored
     * preference instead.
     */
    private String mToken = "";
    private String mTokenTime = "";

    private String mPassword = "";
    private String mSecondCheck = "";

    /**
     * The holder class is loaded on the first getInstance call, so INSTANCE is built lazily and
     * exactly once under the JVM's class-initialization locking.
     */
    private static class SingleTonHolder {
        private static final HCFPreference INSTANCE = new HCFPreference();
    }

    private HCFPreference() {

    }

    public static HCFPreference getInstance() {

        return SingleTonHolder.INSTANCE;
    }

    public void init(Context context) {

        // Only opens the preference file. The returned object is discarded and nothing is cached
        // here.
        getSharedPreferences(context);
    }

    public void clear(Context context) {

        // Removes every key in szhcf_preferences, booleans included, and commits synchronously.
        // Files written by the static save method are not touched.
        getEditor(context).clear().commit();
    }

    public void clearCache() {

    }

    public void setToken(Context context, String token) {
        this.mToken = token;
        // A null token is stored as an empty string, because encryptDecrypt turns null into "".
        putString(context, PREFERENCE_TOKEN, token);
    }

    public void setTokenTime(Context context, String tokenTime) {
        this.mTokenTime = tokenTime;
        putString(context, PREFERENCE_TOKEN_TIME, tokenTime);
    }

    public String getToken(Context context) {

        // "0" is returned only when the key is absent. A stored empty token comes back as "".
        return getString(context, PREFERENCE_TOKEN, "0");
    }

    public String getTokenTime(Context context) {

        return getString(context, PREFERENCE_TOKEN_TIME, "0");
    }

    public void setKeyPub(Context context, String keyPub) {

        putString(context, PREFERENCE_KEY_PUB, keyPub);
    }

    public String getKeyPub(Context context) {

        return getString(context, PREFERENCE_KEY_PUB, "");
    }

    public void setKeyAes(Context context, String keyAes) {

        putString(context, PREFERENCE_AES_KEY, keyAes);
    }

    public String getUserId(Context context) {

        return getString(context, PREFERENCE_USER_ID, "");
    }

    public void setUserId(Context context, String id) {

        putString(context, PREFERENCE_USER_ID, id);
    }

    public String getWuyedoor(Context context) {

        return getString(context, PREFERENCE_WUYEDOOR, "");
    }

    public void setWuyedoor(Context context, String wuyedoor) {
        putString(context, PREFERENCE_WUYEDOOR, wuyedoor);
    }

    public String getUid(Context context) {

        return getString(context, PREFERENCE_UID, "");
    }

    public void setUid(Context context, String uid) {

        putString(context, PREFERENCE_UID, uid);
    }

    public String getUserName(Context context) {

        return getString(context, PREFERENCE_USER_NAME, "");
    }

    public String getPassword(Context context) {

        return getString(context, PREFERENCE_PASSWORD, "");
    }

    public void setPassword(Context context, String password) {
        putString(context, PREFERENCE_PASSWORD, password);
    }

    public void setUserName(Context context, String userName) {
        putString(context, PREFERENCE_USER_NAME, userName);
    }

    public String getWuyebh(Context context) {
        return getString(context, PREFERENCE_WUYEBH, "");
    }

    public void setWuyebh(Context context, String wuyebh) {
        putString(context, PREFERENCE_WUYEBH, wuyebh);
    }

    public String getKeyAes(Context context) {

        return getString(context, PREFERENCE_AES_KEY, "");
    }

    public void setIV(Context context, String iv) {
        putString(context, PREFERENCE_AES_IV, iv);
    }

    public String getIV(Context context) {

        return getString(context, PREFERENCE_AES_IV, "");
    }

    public void setUserNumber(Context context, String userNumber) {

        putString(context, PREFERENCE_USER_NUMBER, userNumber);
    }

    public String getUserNumber(Context context) {

        return getString(context, PREFERENCE_USER_NUMBER, "");
    }

    public String getDoorbianhao(Context context) {
        return getString(context, PREFERENCE_DOORBIANHAO, "");

    }

    public void setDoorbianhao(Context context, String doorbianhao) {
        putString(context, PREFERENCE_DOORBIANHAO, doorbianhao);
    }

    public void setWuyename(Context context, String wuyename) {
        putString(context, PREFERENCE_USER_WUYENAME, wuyename);
    }


    public String getWuyename(Context context) {
        return getString(context, PREFERENCE_USER_WUYENAME, "");
    }


    public void setSbbianhao(Context context, String sbbianhao) {
        putString(context, PREFERENCE_USER_BIANHAO, sbbianhao);
    }

    public String getWuyeid(Context context) {
        return getString(context, PREFERENCE_WUYEID, "");
    }

    public void setWuyeid(Context context, String wuyeid) {
        putString(context, PREFERENCE_WUYEID, wuyeid);
    }

    public String getSbbianhao(Context context) {
        // Defaults to "30" when the key has never been set.
        return getString(context, PREFERENCE_USER_BIANHAO, "30");
    }


    public void setUpdatetime(Context context, String updatetime) {
        putString(context, PREFERENCE_UPDATETIME, updatetime);
    }

    public String getUpdatetime(Context context) {
        return getString(context, PREFERENCE_UPDATETIME, "");
    }

    public void setMp3(Context context, String mp3) {
        putString(context, PREFERENCE_MP3, mp3);
    }

    public String getMp3(Context context) {
        return getString(context, PREFERENCE_MP3, "");
    }

    public void setIsLogin(Context context, boolean isLogin) {

        // Booleans bypass the XOR step and are stored as plain values.
        putBoolean(context, PREFERENCE_IS_LOGIN, isLogin);
    }

    public boolean getIsLogin(Context context) {

        return getBoolean(context, PREFERENCE_IS_LOGIN, false);
    }

    public void setIsVendor(Context context, boolean isVendor) {
        putBoolean(context, PREFERENCE_IS_VENDOR, isVendor);
    }

    public void setIsKeyStatue(Context context, boolean isKeyStatue) {

        putBoolean(context, PREFERENCE_AES_KEY_STATUE, isKeyStatue);
    }

    public boolean getKeyStatue(Context context) {

        return getBoolean(context, PREFERENCE_AES_KEY_STATUE, false);
    }

    private SharedPreferences getSharedPreferences(Context context) {

        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor(Context context) {

        return getSharedPreferences(context).edit();
    }

    public boolean putString(Context context, String name, String value) {
        // commit blocks until the write finishes and returns false if it fails. The typed setters
        // above ignore that result.
        return getEditor(context).putString(name, encodeStr(value)).commit();
    }

    public boolean putInt(Context context, String name, int value) {
        return getEditor(context).putInt(name, value).commit();
    }

    public boolean putBoolean(Context context, String name, boolean value) {
        return getEditor(context).putBoolean(name, value).commit();
    }

    public boolean putFloat(Context context, String name, float value) {

        return getEditor(context).putFloat(name, value).commit();
    }

    public boolean putLong(Context context, String name, long value) {

        return getEditor(context).putLong(name, value).commit();
    }

    /**
     * The default is returned undecoded only when the key is missing; otherwise the stored value
     * is XORed back. A key written by putInt or another non-string put makes
     * SharedPreferences.getString throw ClassCastException.
     */
    public String getString(Context context, String name, String defaultValue) {

        String value = defaultValue;
        SharedPreferences preferences = getSharedPreferences(context);
        if (preferences.contains(name)) {
            value = decodeStr(preferences.getString(name, defaultValue));
        }

        return value;
    }

    public int getInt(Context context, String name, int defaultValue) {
        return getSharedPreferences(context).getInt(name, defaultValue);
    }

    public boolean getBoolean(Context context, String name, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(name, defaultValue);
    }

    public float getFloat(Context context, String name, float defaultValue) {

        return getSharedPreferences(context).getFloat(name, defaultValue);
    }

    public long getLong(Context context, String name, long defaultValue) {

        return getSharedPreferences(context).getLong(name, defaultValue);
    }

    /**
     * 加密 解密
     */
    private String decodeStr(String string) {

        return encryptDecrypt(string);
    }

    private String encodeStr(String string) {

        return encryptDecrypt(string);
    }

    /**
     * One routine serves both directions, since (c ^ k) ^ k == c. For example, 'A' masked once and
     * then masked again returns 'A'. Null or empty input yields an empty string, never null.
     */
    private String encryptDecrypt(String value) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < value.length(); i++) {
                sb.append((char) (value.charAt(i) ^ KEY));
            }
        }

        return sb.toString();
    }


    // Object转成String类型，用于数据缓存
    private static String Object2String(Object data) {
        // Java-serializes data, then Base64-encodes it with DEFAULT flags, which insert line
        // breaks. A non-Serializable object raises an IOException, and the method then returns
        // null.
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(data);
            String string = new String(
                    Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            oos.close();
            return string;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Object数据的保存
     *
     * @param context
     * @param spName
     * @param key
     * @param data
     */
    public static void save(Context context, String spName, String key,
                            Object data) {
        // Writes into the caller's named file, not szhcf_preferences, and skips the XOR step. A
        // null from Object2String is passed straight to putString.
        SharedPreferences sp = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, Object2String(data));
        editor.commit();
    }


    // String类型转换成Object，用于数据获取
    private static Object String2Object(String text) {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException here, outside the
        // try, so it reaches the caller. Stream and class errors inside the try return null
        // instead.
        byte[] base64 = Base64.decode(text.getBytes(), Base64.DEFAULT);
        bais = new ByteArrayInputStream(base64);
        try {
            ois = new ObjectInputStream(bais);
            // readObject needs the stored object's class to be loadable. ClassNotFoundException is
            // caught with the other exceptions.
            Object readObject = ois.readObject();
            ois.close();
            return readObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Object数据的获取
     *
     * @param context
     * @param spName
     * @param key
     */
    public static Object get(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        // Null is returned both when the key is absent and when deserialization fails, so callers
        // cannot tell the two apart.
        String productBase64 = sp.getString(key, null);
        if (productBase64 != null) {
            return String2Object(productBase64);
        } else {
            return null;
        }
    }

}
