/*
 * Tells a single registered listener, on each received broadcast, whether the mobile or Wi-Fi
 * network is connected.
 */
package com.ixvetec.menjin.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetBroadcastReceiver extends BroadcastReceiver {

    //网络状态变化的监听接口
    private NetConnectedListener netConnectedListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 设备没有对应网卡时 getNetworkInfo 返回 null
        if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
            // False only when neither network is connected. The listener must be set before a
            // broadcast arrives, because it is called without a null check.
            netConnectedListener.netContent(false);
        } else {
            netConnectedListener.netContent(true);
        }
    }

    public interface NetConnectedListener {
        void netContent(boolean isConnected);
    }

    //把具体的监听对象传递过来
    public void setNetConnectedListener(NetConnectedListener netConnectedListener) {
        this.netConnectedListener = netConnectedListener;
    }
}
