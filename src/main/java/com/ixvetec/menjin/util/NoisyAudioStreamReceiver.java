/*
 * Calls playing() on the shared AudioPlayer instance whenever a broadcast arrives, without
 * inspecting the intent.
 */
package com.ixvetec.menjin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 媒体设备突然中断广播接收者。
 */

public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AudioPlayer.get().playing();
    }
}
