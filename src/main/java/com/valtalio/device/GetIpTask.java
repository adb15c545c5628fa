/*
 * Runs on its own thread to replace the proxy IP. It first closes the current proxy, then asks
 * ProxyController for a new IP using the card credentials held by MyService, with the password
 * decrypted using the app's signature hash as key. The status code before the colon in the result
 * picks the UI message, and every path ends by reporting a code and text to the server through
 * requestIpUrl. On success the address and area are also stored in the given prefs and shown in a
 * notification.
 */
package com.valtalio.device;

import android.os.Message;

import com.valtalio.device.common.ProxyController;
import com.valtalio.device.util.PrefsUtil;
import com.valtalio.device.util.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

class GetIpTask implements Runnable{

    final MyService service;
    final PrefsUtil prefs;


    GetIpTask(MyService service,PrefsUtil util){
        this.service = service;
        this.prefs = util;
    }

    @Override
    public void run() {
        String result = ProxyController.closeProxy(service.getApplicationContext() );
        String code = ProxyController.extractPrefix(result);
        // If the close fails, no new IP is requested; the close status and the raw result are
        // reported instead.
        if (!"0".equals(code )) {
            service.sendMessage(
                    Message.obtain(service.uiHandler,1005,"释放当前IP,失败\n" + ProxyController.closeResultMessage(code))
            );
            service.requestIpUrl(code ,result);
            return;
        }

        service.sendMessage(
                Message.obtain(service.uiHandler,1002,"请求IP中...")
        );
        String signatureHash = SecurityUtil.getSignatureHash(service.getApplicationContext());
        String password =SecurityUtil.decryptAes(signatureHash, service.cardPassword);
        result = ProxyController.changeIp(service.getApplicationContext(), service.cardName, password, service.zxzyMode, service.ipFormat);

        // A result without ':' carries no status code, so "-1000" is reported in its place.
        int index = result.indexOf(':');
        if ( index==-1 ) {
            service.sendMessage(
                    Message.obtain(service.uiHandler,1011,result)
            );
            service.requestIpUrl("-1000" ,"没有错误码");
            return;
        }
        code = result.substring(0 ,index);
        if ("0".equals(code )) {
            service.sendMessage(
                    Message.obtain(service.uiHandler,1002,"")
            );
            String proxyAddr = result.substring(index+1, result.indexOf('-'));
            String msg;
            // With ipFormat 1 the area follows the last "--"; otherwise it follows the last single
            // '-', so the example above gives the area "Beijing".
            if ( service.ipFormat == 1 ){
                int msgStartIdx = result.lastIndexOf("--");
                msg = result.substring(msgStartIdx + 2 ,result.length());
            }else{
                int msgStartIdx = result.lastIndexOf('-');
                msg = result.substring(msgStartIdx + 1, result.length());
            }
            Map<String, String> map = new HashMap<>();
            map.put("ip",proxyAddr);
            map.put("area",msg);
            service.sendMessage(
                    Message.obtain(service.uiHandler,1001, map)
            );
            //写入sp
            prefs.putString("result_ip",proxyAddr);
            prefs.putString("result_area",msg);
            prefs.apply();

            service.showNotification(proxyAddr + " " + msg, "后台代理中...");
            service.requestIpUrl(proxyAddr, msg);
            return;
        }

        // Code 3 only shows its mapped message. Code 7, and code 9 when the result contains 40003
        // or is at most three characters long, reinitialise the proxy. Any other code shows its
        // mapped message as 1011.
        if ("3".equals(code)) {
            service.sendMessage(
                    Message.obtain(service.uiHandler,1013, ProxyController.changeIpResultMessage(code))
            );
        } else if ("9".equals(code) && result.contains("40003")
                || "9".equals(code) && result.length() <= 3
                || "7".equals(code)) {
            // Only the retry message depends on r; the code is reported below in either case.
            String r = ProxyController.initProxy(service.getApplicationContext());
            if ( "0".equals(r) ){
                service.sendMessage(
                        Message.obtain(service.uiHandler,1013,"切换失败，正在重试...")
                );
            }
        } else {
            service.sendMessage(
                    Message.obtain(service.uiHandler,1011, ProxyController.changeIpResultMessage(code))
            );
        }
        service.requestIpUrl(code, result);
    }
}
