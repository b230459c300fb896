package com.ixvetec.menjin.bean;

import java.io.Serializable;

/**
 * Answer of the call push: code 200 carries the voice-channel token and channel name. Parsed with
 * fastjson, which fills the fields through the setters.
 */
public class SendData implements Serializable {

    private int code;
    private String token;
    private String channelName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
