/*
 * Handles the server's reply to releasing the card. Success tells the UI (1008) and stops the
 * service, whose onDestroy then releases the proxy. An error reports 1009 and closes the proxy
 * locally while the service keeps running.
 */
package com.valtalio.device;

import android.os.Message;

import com.valtalio.device.common.ApiException;
import com.valtalio.device.net.AsyncCallback;
import com.valtalio.device.net.ResInfo;
import com.valtalio.device.util.LogUtil;

class ReleaseCallback extends AsyncCallback<ResInfo> {

    final MyService service;

    ReleaseCallback(MyService service, Class cls){
        super(cls);
        this.service = service;
    }

    @Override
    public void onSuccess(ResInfo res) {
        LogUtil.info("TEST", "" + res);
        service.sendMessage(
                Message.obtain(service.uiHandler,1008)
        );
        service.stopSelf();
    }

    @Override
    public void onError(ApiException e) {
        LogUtil.error("TEST","" + e);
        service.sendMessage(
                Message.obtain(service.uiHandler,1009)
        );
        service.stopAndRelease();
    }
}
