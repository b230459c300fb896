/*
 * Keeps the current UserInfo in a lazily created singleton. The constructor loads it as JSON from
 * the "musicgame" preferences under key_userinfo. setUserInfo writes it back, and clearUserInfo
 * removes it. Each getter reads through mUserInfo into a mirror field and returns "" or 0 when no
 * user is loaded. Changes made through setToken, or to the object from getUserInfo, stay in memory
 * until setUserInfo saves them.
 */
package com.ixvetec.menjin.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 用户信息管理类
 */

public class UserManager {

    public static String OtherFaceUrl = "";
    private static UserManager userManager;
    private String mTokenId = "";
    private String mUserId = "";
    private String mUserNumber = "";
    private String mUserSig = "";
    private String roomId = "";
    private int musicNum;
    private String mOrganization = "";
    public boolean isLogin = false;
    private UserInfo mUserInfo;
    private static final String NAME_USER = "musicgame";
    private static final String KEY_USER = "key_userinfo";
    private SharedPreferencesUtils mSharedPreferences;
    private Context mContext;

    private UserManager() {
        // Uses the application context, so BaseApplication must be set up before the first
        // getInstance call.
        mSharedPreferences = SharedPreferencesUtils.get(BaseApplication.getAppContext(), NAME_USER);
        String userInfo = mSharedPreferences.getString(KEY_USER, "");
        // If nothing is stored, mUserInfo stays null and every getter below returns its empty
        // default.
        if (!TextUtils.isEmpty(userInfo)) {
            mUserInfo = JsonUtil.jsonToObject(userInfo, UserInfo.class);
        }
    }

    public static UserManager getInstance() {
        // Checks for null both outside and inside the class lock, so only callers that arrive
        // before creation take the lock.
        if (userManager == null) {
            synchronized (UserManager.class) {
                if (userManager == null) {
                    userManager = new UserManager();
                }
            }
        }

        return userManager;
    }

    public String getToken() {
        if (mUserInfo != null) {
            mTokenId = mUserInfo.getToken();
        } else {
            mTokenId = "";
        }

        return mTokenId;
    }

    /**
     * Changes the token in memory only. With no user loaded, the given token is discarded.
     */
    public void setToken(String mTokenId) {
        if (mUserInfo != null) {
            mUserInfo.setToken(mTokenId);
        } else {
            this.mTokenId = "";
        }
    }

    public  String getUserId() {
        if (mUserInfo != null) {
            mUserId = mUserInfo.getUserId();
        } else {
            mUserId = "";
        }

        return mUserId;
    }

    public  String getUserNumber() {
        if (mUserInfo != null) {
            mUserNumber = mUserInfo.getUserNumber();
        } else {
            mUserNumber = "";
        }

        return mUserNumber;
    }

    public  String getUserSig() {
        if (mUserInfo != null) {
            mUserSig = mUserInfo.getUserSig();
        } else {
            mUserSig = "";
        }

        return mUserSig;
    }

    public  String getRoomId() {
        if (mUserInfo != null) {
            roomId = mUserInfo.getRoomId();
        } else {
            roomId = "";
        }

        return roomId;
    }

    public int getMusicNum() {
        if (mUserInfo != null) {
            musicNum = mUserInfo.getMusicNum();
        } else {
            musicNum = 0;
        }

        return musicNum;
    }

    /**
     * Passing null clears memory but leaves the stored JSON, so a new process would load the old
     * user again.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
        if (mUserInfo != null) {
            mSharedPreferences.putString(KEY_USER, JsonUtil.objectToStr(userInfo));
        }
    }

    /**
     * @return 返回当前登录用户
     */
    public UserInfo getUserInfo() {
        // Creates an empty user in memory only, without saving it. Afterwards getUserNumber
        // returns that object's default instead of "".
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }

        return mUserInfo;
    }

    /**
     * 判断用户是否已经登录
     */
    public boolean isLogin() {
        // Returns the public field, which only clearUserInfo sets here and which callers may write
        // directly.
        return isLogin;
    }

    /**
     * 退出登录
     */
    public void clearUserInfo() {
        // Clears the in-memory state and the stored JSON, so a later getInstance in a new process
        // finds no user.
        isLogin = false;
        mUserInfo = null;
        mSharedPreferences.remove(KEY_USER);
    }
}
