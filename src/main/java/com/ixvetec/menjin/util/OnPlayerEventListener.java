/*
 * Callback for player progress and start or pause events.
 */
package com.ixvetec.menjin.util;

public interface OnPlayerEventListener {

    void onPublish(int progress);

    /**
     * 切换播放状态
     */
    void onPlayerStart();

    void onPlayerPause();

}
