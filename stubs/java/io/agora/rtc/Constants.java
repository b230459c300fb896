/*
 * Stand-in for the voice-call SDK's constants (see RtcEngine).
 */
package io.agora.rtc;

public class Constants {

    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}
