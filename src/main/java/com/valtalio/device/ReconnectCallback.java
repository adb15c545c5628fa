/*
 * Handles the reply to the serial-number reset sent by MyService.reconnect. Status 200 fetches a
 * new IP with the current card, 500 does nothing, and any other status requests a new card; errors
 * are only logged.
 */
package com.valtalio.device;

import com.valtalio.device.common.ApiException;
import com.valtalio.device.net.AsyncCallback;
import com.valtalio.device.net.ResInfo;
import com.valtalio.device.util.LogUtil;

class ReconnectCallback extends AsyncCallback<ResInfo> {

    final MyService service;

    ReconnectCallback(MyService service,Class cls){
        super(cls);
        this.service = service;
    }

    @Override
    public void onSuccess(ResInfo res) {
        int status = res.getRetStatus();
        if (status == 200) {
            service.fetchIp();
            return;
        }
        if (status == 500) return;
        service.fetchCard();
    }

    @Override
    public void onError(ApiException e) {
        LogUtil.error("TEST","" + e);
    }
}
