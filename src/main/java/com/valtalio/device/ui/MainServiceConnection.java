/*
 * Links MainActivity to MyService. On connect it stores the service, marks the activity bound and
 * gives the service the activity's handler for result messages. If no IP is working and
 * auto-connect is on, it posts a progress message and starts an IP change as a reconnect.
 */
package com.valtalio.device.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import com.valtalio.device.MyService;
import com.valtalio.device.util.LogUtil;
import com.valtalio.device.util.PrefsUtil;

class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil.i("TEST", "onServiceConnected");
        MyService.LocalBinder binder = (MyService.LocalBinder) service;
        this.activity.service = binder.getService();
        this.activity.bound = true;
        this.activity.service.setUiHandler(this.activity.handler);
        // The credential fields used here were filled by refreshData in onCreate, which runs
        // before binding.
        if (!PrefsUtil.getBoolean("com.stip", "ip_is_working") && PrefsUtil.getBoolean("sp_name_app_settings", "key_auto_conn")) {
            this.activity.handler.sendMessage(Message.obtain(this.activity.handler, 1002, "开始自动连接..."));
            this.activity.service.changeIp(this.activity, this.activity.cardOrderName, this.activity.cardOrderPassword, this.activity.cardLabel, this.activity.serialNo, true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only clears bound; activity.service keeps its last reference.
        this.activity.bound = false;
    }
}
