/*
 * Sorts each connectivity broadcast by the active network and calls exactly one listener method
 * for it, or none. Until setListener is called, broadcasts are ignored.
 */
package com.valtalio.device.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @function: 网络变化广播，按当前活动网络通知监听者
 */
public class WifiReceiver extends BroadcastReceiver {

    public interface WifiStateListener {
        void onWifiConnected();

        void onMobileConnected();

        void onDisconnected();
    }

    WifiStateListener listener;

    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all count as disconnected.
        if (info == null || !info.isConnected()) {
            listener.onDisconnected();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.onWifiConnected();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Other connected types, such as Ethernet or VPN, call no listener method at all.
            listener.onMobileConnected();
        }
    }
}
