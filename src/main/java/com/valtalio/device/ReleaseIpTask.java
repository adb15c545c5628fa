/*
 * Closes the local proxy on the thread started by stopAndRelease. Only a "0" status clears
 * ip_is_working and tells the UI, so after a failure prefs still mark the IP as working.
 */
package com.valtalio.device;

import android.os.Message;

import com.valtalio.device.common.ProxyController;
import com.valtalio.device.util.PrefsUtil;

class ReleaseIpTask implements Runnable {

    final MyService service;

    ReleaseIpTask(MyService service){
        this.service = service;
    }

    @Override
    public void run() {
        String result = ProxyController.closeProxy(service.getApplicationContext());
        String status = ProxyController.extractPrefix(result);
        if ("0".equals(status)) {
            PrefsUtil.putBoolean("com.stip","ip_is_working",false);
            service.sendMessage(
                    Message.obtain(service.uiHandler,1002,"IP已释放")
            );
        }
    }

}
