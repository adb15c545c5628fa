/*
 * Response whose data field Gson fills with a CardEntity.
 */
package com.valtalio.device.net;

/**
 * @package: com.valtalio.device.net
 * @function: 卡密信息
 */
public class CardInfo extends ResInfo {
    CardEntity data;

    public CardEntity getData() {
        return data;
    }
}
