/*
 * Interprets each polling response from ConversationPoller and decides whether the session goes
 * on. Each of these stops and releases the proxy and notifies the user: a null body, status 405
 * with no pending connection loss, status 500, or a server timestamp at or past the card's end
 * time. Any other status adopts the server's next poll interval. onError only sets connectionLost,
 * and the next response reads it to reset the serial number or to report recovery.
 */
package com.valtalio.device;

import android.os.Message;

import com.valtalio.device.common.ApiException;
import com.valtalio.device.net.AsyncCallback;
import com.valtalio.device.net.ChatInfo;
import com.valtalio.device.util.LogUtil;

class ConversationCallback extends AsyncCallback<ChatInfo> {

    final ConversationPoller poller;

    ConversationCallback(ConversationPoller poller, Class cls){
        super(cls);
        this.poller = poller;
    }

    @Override
    public void onSuccess(ChatInfo chatData) {
        if (chatData == null) {
            poller.service.stopAndRelease();
            poller.service.sendMessage(
                    Message.obtain(poller.service.uiHandler,1002,"通讯中断,请联系客服")
            );
            poller.service.showNotification("通讯中断","请联系客服");
            return;
        }
        int code = chatData.getRetStatus();
        if (code == 405) {
            // A 405 right after a failed request counts as recoverable, so the flag is cleared and
            // the serial number reset instead of stopping.
            if (poller.service.connectionLost) {
                poller.service.connectionLost = false;
                poller.service.resetSerialNo();
                return;
            }
            poller.service.stopAndRelease();
            poller.service.sendMessage(
                    Message.obtain(poller.service.uiHandler,1007,"连接超时")
            );
            poller.service.showNotification("连接超时!","请重新连接");
        } else if (code == 500) {
            poller.service.sendMessage(
                    Message.obtain(poller.service.uiHandler,1005,"服务异常")
            );
            poller.service.showNotification("服务异常", "");
            poller.service.stopAndRelease();
        } else {
            // The expiry test is inclusive: a timestamp of 1000 against an endtime of 1000 already
            // counts as expired.
            if (chatData.realdata.timestamp >= chatData.cardorder.endtime) {
                poller.service.stopAndRelease();
                poller.service.sendMessage(
                        Message.obtain(poller.service.uiHandler,1004,"使用到期,续费后使用")
                );
                poller.service.showNotification("您的账号已到期,续费后使用", "使用账号:" + poller.service.orderName);
                return;
            }

            // The poller has usually reposted itself before this reply arrives, so the new
            // interval applies to the poll scheduled after the next one.
            poller.service.reqInterval = chatData.nextReqInterval;
            if (poller.service.connectionLost) {
                poller.service.connectionLost = false;
                LogUtil.info("TEST","***恢复正常***");
                poller.service.sendMessage(
                        Message.obtain(poller.service.uiHandler,1006)
                );
            }
        }
    }

    @Override
    public void onError(ApiException e) {
        LogUtil.error("TEST,conversation:" , "" + e);
        // Polling carries on after an error; the next response reads this flag and acts on it.
        poller.service.connectionLost = true;
    }
}
