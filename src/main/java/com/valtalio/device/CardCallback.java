/*
 * Handles the card-fetch response for MyService. On success it copies the card credentials and
 * modes into the service and marks the IP as working in prefs, then starts an IP fetch and the
 * conversation polling. On error it sends a message to the UI handler.
 */
package com.valtalio.device;

import android.os.Message;

import com.valtalio.device.common.ApiException;
import com.valtalio.device.net.CardEntity;
import com.valtalio.device.net.CardInfo;
import com.valtalio.device.net.HandlerCallback;
import com.valtalio.device.util.LogUtil;
import com.valtalio.device.util.PrefsUtil;

class CardCallback extends HandlerCallback<CardInfo> {

    final MyService service;

    CardCallback(MyService service,Class cls){
        super(cls);
        this.service = service;
    }

    @Override
    public void onSuccess(CardInfo info) {
        CardEntity entity = info.getData();
        // A response without card data is reported to the UI as 1004, and connected and polling
        // are left as they were.
        if ( entity == null){
            LogUtil.error("TTTT","card is null");
            service.sendMessage(
                    Message.obtain(service.uiHandler,1004,"请求失败，请重试")
            );
            return;
        }

        // Marking the IP as working and clearing the IP-type-changed flag lets the next
        // MyService.changeIp reuse this card instead of fetching a new one.
        PrefsUtil.commitBoolean("com.stip","ip_is_working",true);
        PrefsUtil.putBoolean("sp_name_app_settings","key_ip_type_changed",false);
        service.cardName = entity.getCardname();
        service.cardPassword = entity.getCardpsd();
        service.zxzyMode = entity.getZxzy();
        service.ipFormat = entity.getDuli();
        // connected must be true before fetchIp, which will not start GetIpTask otherwise, and
        // before the first ConversationPoller run, which stops on false.
        service.connected = true;
        service.fetchIp();
        service.scheduleConversation();
    }

    @Override
    public void onError(ApiException e) {
        // Status 400 goes to the UI as message 1012; every other error goes as 1011.
        if (e.getCode() == 400) {
            service.sendMessage(
                    Message.obtain(service.uiHandler,1012,e.getMessage())
            );
            return;
        }
        service.sendMessage(
                Message.obtain(service.uiHandler,1011,e.getMessage())
        );
    }
}
