/*
 * Runnable on the service's worker handler that sends one conversation request per run and reposts
 * itself after reqInterval milliseconds, until connected is false or stopAndRelease removes it.
 */
package com.valtalio.device;

import android.os.Message;

import com.valtalio.device.net.Api;
import com.valtalio.device.net.ChatInfo;
import com.valtalio.device.net.HttpUtil;

class ConversationPoller implements Runnable {

    final MyService service;

    ConversationPoller(MyService service){
        this.service = service;
    }

    @Override
    public void run() {
       // Returning here without reposting ends the polling loop.
       if(service.connected == false ){
           service.sendMessage(
                   Message.obtain(service.uiHandler,1004,"连接已断开")
           );
           return;
       }

       HttpUtil.request(
               Api.getUrlConversation(service.serialNo),
               new ConversationCallback(this,ChatInfo.class)
       );
       // 重新调度
        service.workerHandler.postDelayed(service.pollTask, service.reqInterval);
    }
}
