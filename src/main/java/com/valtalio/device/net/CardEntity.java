/*
 * Card details that Gson maps from a response's data field, exposed through getters only. toString
 * prints the serial, name, card password, zxzy and duli, and leaves out endtime, num and
 * numAvailable.
 */
package com.valtalio.device.net;

/**
 * @package: com.valtalio.device.net
 * @function: 卡密详情
 */
public class CardEntity {

    //序列号
    String serialno;
    //卡名
    String cardname;
    //卡密
    String cardpsd;
    //是否独立
    int  duli;
    //卡密的到期时间
    long endtime;
    //卡密的总数
    int num;
    //卡密的可用数量
    int numAvailable;
    int zxzy;


    public String getCardname() {
        return cardname;
    }

    public String getCardpsd() {
        return cardpsd;
    }

    public int getDuli() {
        return duli;
    }

    public long getEndtime() {
        return endtime;
    }

    public int getNum() {
        return num;
    }

    public int getNumAvailable() {
        return numAvailable;
    }

    public String getSerialno() {
        return serialno;
    }

    public int getZxzy() {
        return zxzy;
    }

    @Override
    public String toString() {
        return "CardEntity{" +
                "serialno='" + serialno + '\'' +
                ", cardname='" + cardname + '\'' +
                ", cardpsd='" + cardpsd + '\'' +
                ", zxzy='" + zxzy + '\'' +
                ", duli='" + duli + '\'' +
                '}';
    }
}
