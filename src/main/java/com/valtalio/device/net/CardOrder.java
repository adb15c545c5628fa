/*
 * Response for a card order. Its data item carries the serial, uid, label, start and end times as
 * strings, plus the total and available counts. ChatInfo declares its own nested CardOrder with a
 * long endtime, and that is a different type.
 */
package com.valtalio.device.net;

/**
 * @package: com.valtalio.device.net
 * @function: 卡密打包
 */
public class CardOrder extends ResInfo {

    Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        public String serialno;
        public String uid;
        public String label;
        public String startime;
        public String endtime;
        public int num;
        public int numAvailable;
        public String name;

        @Override
        public String toString() {
            return "Item{" +
                    "serialno='" + serialno + '\'' +
                    ", uid='" + uid + '\'' +
                    ", label='" + label + '\'' +
                    ", startime='" + startime + '\'' +
                    ", endtime='" + endtime + '\'' +
                    ", num=" + num +
                    ", numAvailable=" + numAvailable +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
