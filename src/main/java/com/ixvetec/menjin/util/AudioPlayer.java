/*
 * Holds one MediaPlayer for the whole process, reached through get(); playing() pauses it only
 * while it is playing and otherwise does nothing.
 */
package com.ixvetec.menjin.util;

import android.media.MediaPlayer;

/**
 * 应用唯一的播放器
 */
public class AudioPlayer {

    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public static AudioPlayer get() {
        return INSTANCE;
    }

    /**
     * 音频输出变为外放时调用: 正在播放则暂停
     */
    public void playing() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
