/*
 * Stand-in for the voice-call SDK's engine (a cloud voice service and the device's audio, neither of
 * which can run here): a plain engine that lets CallsActivity run. joinChannel reports success to
 * the handler through onJoinChannelSuccess; no audio flows and no resident answers through it.
 */
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            handler.onError(2);
            return -2;
        }
        System.out.println("[voice stand-in] joined channel " + channelName);
        handler.onJoinChannelSuccess(channelName, optionalUid, 0);
        return 0;
    }

    public int leaveChannel() {
        System.out.println("[voice stand-in] left the channel");
        return 0;
    }
}
