/*
 * Holds the update-check response. Its data item gives the new version's code and name, the
 * download address, the update notes and the force-update flag. toString prints everything except
 * forceUpdate.
 */
package com.valtalio.device.net;

/**
 * @package: com.valtalio.device.net
 * @function: 软件版本更新信息
 */
public class VersionInfo extends ResInfo {
    Item data;

    public Item getData() {
        return data;
    }

    /**
     * @function: 更新数据
     */
    @SuppressWarnings(value = {"unused"})
    public static class Item {

        public String newVersion;//完整版本名
        public int versionCode;//版本编码
        public String versionName;//版本号
        public String downloadUrl;//下载地址
        public String tips;//更新说明
        // Stored as an int rather than a boolean, so callers compare it against numbers.
        public int forceUpdate; // 强制更新

        @Override
        public String toString() {
            return "VersionInfo{" +
                    "newVersion='" + newVersion + '\'' +
                    ", versionCode='" + versionCode + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", tips='" + tips + '\'' +
                    '}';
        }
    }
}
