/*
 * Heartbeat response mapped by Gson. Besides the status from ResInfo, it carries the next request
 * interval and the device and order identifiers. Nested objects hold the IP, the realtime command,
 * the card and the card order. Inside this class the nested CardOrder shadows the top-level
 * CardOrder, so references here mean the heartbeat shape with ordername and a long endtime.
 */
package com.valtalio.device.net;

/**
 * @package: com.valtalio.device.net
 * @function: 心跳接口返回数据
 */
public class ChatInfo extends ResInfo {
    public int nextReqInterval;//下一次请求时间
    public int userid;
    public String subname;// 订单名
    /**
     * Defaults to "", so a response that omits serialno still gives a non-null value. The other
     * strings stay null when omitted.
     */
    public String serialno = "";
    public String label;
    public String uuid;//手机设备码
    public String clientip;//设备ip
    public String devicelabel;
    public String devicemodel;
    public IpInfo ipinfo;
    public RealTimeData realdata;
    public Card card;
    public CardOrder cardorder;

    public static class Card {
        /**
         * These fields are package-private, so outside this package only toString exposes them.
         */
        int cardid;
        String cardname;

        @Override
        public String toString() {
            return "Card{" +
                    "cardid='" + cardid + '\'' +
                    ", cardname='" + cardname + '\'' +
                    '}';
        }
    }

    public static class CardOrder {
        public String ordername;
        public long endtime;

        @Override
        public String toString() {
            return "CardOrder{" +
                    "ordername='" + ordername + '\'' +
                    ", endtime='" + endtime + '\'' +
                    '}';
        }
    }

    public static class RealTimeData {
        public long timestamp;
        /**
         * Also defaults to "", so an omitted command can be compared without a null check.
         */
        public String cmd = "";

        @Override
        public String toString() {
            return "RealTimeData{" +
                    "timestamp='" + timestamp + '\'' +
                    ", cmd='" + cmd + '\'' +
                    '}';
        }
    }

    public static class IpInfo {
        public String ip;
        public String area;

        @Override
        public String toString() {
            return "IpInfo{" +
                    "ip='" + ip + '\'' +
                    ", area='" + area + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ChatInfo{" +
                ", nextReqInterval=" + nextReqInterval +
                ", userid='" + userid + '\'' +
                ", serialno='" + serialno + '\'' +
                ", label='" + label + '\'' +
                ", name='" + subname + '\'' +
                ", devicemodel='" + devicemodel + '\'' +
                ", devicelabel='" + devicelabel + '\'' +
                ", uuid='" + uuid + '\'' +
                ", clientip='" + clientip + '\'' +
                ", ipinfo=" + ipinfo +
                ", realdata=" + realdata +
                ", card=" + card +
                ", cardorder=" + cardorder +
                '}';
    }
}
