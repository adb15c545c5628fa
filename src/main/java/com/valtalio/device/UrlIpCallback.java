/*
 * Receives the reply to requestIpUrl, which reports each IP change outcome to the server; both
 * success and error are ignored, so no state changes here.
 */
package com.valtalio.device;

import com.valtalio.device.common.ApiException;
import com.valtalio.device.net.AsyncCallback;
import com.valtalio.device.net.ResInfo;

class UrlIpCallback extends AsyncCallback<ResInfo> {

    final MyService service;

    UrlIpCallback(MyService service, Class cls){
        super(cls);
        this.service = service;
    }

    @Override
    public void onSuccess(ResInfo res) {

    }

    @Override
    public void onError(ApiException e) {

    }
}
