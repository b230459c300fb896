/*
 * Holds the current user's profile, room, music-playback and position fields as a plain bean.
 * UserManager stores it as JSON and rebuilds it from that JSON. Every String getter returns ""
 * when its field is null, so callers get no null strings from getters even when stored JSON lacks
 * a field. Setters keep whatever they are given, including null.
 */
package com.ixvetec.menjin.util;

/**
 * 用户信息bean
 */

public class UserInfo {

    //用户id
    private String userId;
    //用户卡面号码
    private String userNumber = "1111";
    //账户余额
    private long balance;
    /**
     * Read by UserManager.getToken, which returns "" when no UserInfo is loaded.
     */
    private String token;
    private String lastMatchTime;
    private String roomId;
    //房间人员id
    private String roomPersonnelId;
    //播放歌曲的数量
    private int musicNum;
    private String groupId;
    private String region;
    private String regionalId;
    //用户签名
    private String userSig;
    //用户头像
    private String userHead;
    //用户昵称
    private String userNickname;
    /**
     * The getter and setter are named isFirst and setFirst rather than isIsFirst.
     */
    private boolean isFirst;
    //用户本地音乐的播放位置
    private int localMusicPosition = 0;
    //用户暂时停留在页面的位置
    private int temporaryMusicPosition = 0;

    public int getLocalMusicPosition() {
        return localMusicPosition;
    }

    public void setLocalMusicPosition(int localMusicPosition) {
        this.localMusicPosition = localMusicPosition;
    }

    public int getTemporaryMusicPosition() {
        return temporaryMusicPosition;
    }

    public void setTemporaryMusicPosition(int temporaryMusicPosition) {
        this.temporaryMusicPosition = temporaryMusicPosition;
    }

    /**
     * The null-to-empty rule here applies to each String getter in this class, so getters never
     * return null.
     */
    public String getUserSig() {
        return userSig == null ? "" : userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getUserHead() {
        return userHead == null ? "" : userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getUserNickname() {
        return userNickname == null ? "" : userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNumber() {
        return userNumber == null ? "" : userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    /**
     * Stored as a long and returned unchanged, with no range check in either accessor.
     */
    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastMatchTime() {
        return lastMatchTime == null ? "" : lastMatchTime;
    }

    public void setLastMatchTime(String lastMatchTime) {
        this.lastMatchTime = lastMatchTime;
    }

    public String getRoomId() {
        return roomId == null ? "" : roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomPersonnelId() {
        return roomPersonnelId == null ? "" : roomPersonnelId;
    }

    public void setRoomPersonnelId(String roomPersonnelId) {
        this.roomPersonnelId = roomPersonnelId;
    }

    public int getMusicNum() {
        return musicNum;
    }

    /**
     * Holds any int given, with no check against negative values.
     */
    public void setMusicNum(int musicNum) {
        this.musicNum = musicNum;
    }

    public String getGroupId() {
        return groupId == null ? "" : groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRegion() {
        return region == null ? "" :region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionalId() {
        return regionalId == null ? "" : regionalId;
    }

    public void setRegionalId(String regionalId) {
        this.regionalId = regionalId;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
