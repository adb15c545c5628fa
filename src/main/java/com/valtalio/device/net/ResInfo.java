/*
 * Common envelope parsed from every response, with retStatus and retMsg. HandlerCallback treats
 * retStatus as success only when it is 200. A response without retStatus leaves it at 0, so there
 * it counts as a failure.
 */
package com.valtalio.device.net;

/**
 * @package: com.valtalio.device.net
 * @function: 接口请求返回体
 */
@SuppressWarnings(value = {"unused"})
public class ResInfo {

    int retStatus;
    String retMsg = "";

    public String getRetMsg() {
        return retMsg;
    }

    public int getRetStatus() {
        return retStatus;
    }

    @Override
    public String toString() {
        return "ResInfo{" +
                "retStatus=" + retStatus +
                ", retMsg='" + retMsg + '\'' +
                '}';
    }
}
