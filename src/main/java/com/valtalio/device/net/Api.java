/*
 * Builds the GET URLs for the device service. Each helper starts from the shared parameters made
 * by wrapPath: client type, version code and name, package name and a millisecond timestamp. It
 * appends its own parameters, URL-encodes the whole query with encode, and adds the result to an
 * endpoint constant. getArgs yields the same shared parameters as a map for JSON bodies.
 * requestReleaseOrder is the one helper that also sends a request, releasing the stored card
 * serial through HttpUtil.
 */
package com.valtalio.device.net;

import com.valtalio.device.App;
import com.valtalio.device.common.ApiException;
import com.valtalio.device.util.DeviceInfo;
import com.valtalio.device.util.LogUtil;
import com.valtalio.device.util.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * @package: com.valtalio.device.net
 * @function: 接口列表
 */
public class Api {
    // The system property api.host points the app at another service, such as the stand-in of stubs/.
    public static final String HOST = System.getProperty("api.host", "http://api.device-service.example");
    public static final String URL = HOST + "/api/cli/";
    public static final String URL_SEND_ERROR_STATE = URL + "updatedevicestate.do?";
    /**
     * Unlike most endpoints, this one and URL_CHECK_PASSPORT have no trailing "?", and no helper
     * here appends a query to them.
     */
    public static final String URL_GET_ONE_CARD = URL + "getonecard.do";
    public static final String URL_FEEDBACK = URL + "feedback.do?";
    public static final String URL_RESET_SERIALNO = URL + "resetserialno.do?";
    public static final String URL_RELEASE_CARD = URL + "releasecard.do?";
    public static final String URL_UPDATE_IP = URL + "updateip.do?";
    public static final String URL_CHECK_VERSION = URL + "checkversion.do?";
    public static final String URL_CHECK_PASSPORT = URL + "checkpassport.do";
    public static final String URL_CONVERSATION = URL + "conversation.do?";
    public static final String URL_GET_CARD_ORDER = URL + "getcardorder.do?";

    public static String getUrlFeedback(String userid,String text){
        // Values are appended raw and the whole query is encoded once, so '&' and '=' become "%26"
        // and "%3D" as well. For example, text "a b" ends up as "a+b" inside the encoded string.
        return URL_FEEDBACK + encode(wrapPath().append("&userid="+userid).append("&text="+text).toString());
    }
    /**
     * 检查版本更新
     *
     * @return url
     */
    public static String getUrlCheckVersion() {
        return URL_CHECK_VERSION + encode(wrapPath().toString());
    }

    /**
     * 释放 卡密
     *
     * @param serialno 序列号
     * @return url
     */
    public static String getReleaseCardUrl(String serialno) {
        // The uuid comes from the device serial number rather than from a caller argument, unlike
        // in getResetSerialnoUrl.
        return URL_RELEASE_CARD + encode(wrapPath().append("&serialno=" + serialno).append("&uuid=" + DeviceInfo.getSerialNumber()).toString());
    }

    public static String getResetSerialnoUrl(String serialno, String uuid) {
        return  URL_RESET_SERIALNO + encode(wrapPath().append("&serialno=" + serialno).append("&uuid=" + uuid).toString());
    }

    public static String getUrlGetCardOrder(String orderName, String label) {
        return URL_GET_CARD_ORDER + encode(wrapPath().append("&ordername="+orderName).append("&label="+label).toString());
    }

    public static String getUrlUpdateState(String serialno, String state) {
        return URL_SEND_ERROR_STATE + encode(wrapPath().append("&serialno=" + serialno).append("&state=" + state).toString());
    }

    public static String getUrlIp(String serialno, String ip, String area) {
        return URL_UPDATE_IP + encode(wrapPath().append("&serialno=" + serialno).append("&ip=" + ip).append("&area=" + area).toString());
    }

    public static String getUrlConversation(String serialno) {
        return URL_CONVERSATION + encode(wrapPath().append("&serialno=" + serialno).toString());
    }

    /**
     * 释放卡密
     */
    public static void requestReleaseOrder() {
        // Reads the serial saved under key_card_serialno in the com.stip preferences. Errors are
        // ignored, and success is only logged.
        String serialno = PrefsUtil.getString("com.stip", "key_card_serialno");
        HttpUtil.request(Api.getReleaseCardUrl(serialno), new AsyncCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(ResInfo res) {
                LogUtil.v("@@@@", "Release=>"+res.retMsg);
            }
        });
    }

    /**
     * 拼接公共路径
     */
    static StringBuilder wrapPath() {
        // Returns a fresh builder on each call so callers can append to it. rtimestamp is
        // System.currentTimeMillis, 13 digits for present-day clocks, and
        // HttpUtil.extractTimestamp relies on that length.
        return new StringBuilder("clitype=android").append("&versionCode=").append(DeviceInfo.getVersionCode()).append("&packageName=").append(App.getInstance().getPackageName())
                .append("&versionName=").append(DeviceInfo.getVersionName()).append("&rtimestamp=").append(System.currentTimeMillis());
    }

    /**
     * 参数编码
     *
     * @param value 需要编码参数
     * @return 编码后的参数
     */
    static String encode(String value) {
        try {
            // Every Java platform must support UTF-8, so the empty-string branch only satisfies
            // the checked exception.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取公共参数
     *
     * @return 路径参数
     */
    public static Map<String, String> getArgs() {
        // Mirrors wrapPath as a map for request bodies, with versionCode and rtimestamp converted
        // to strings.
        Map<String, String> args = new HashMap<>();
        args.put("clitype", "android");
        args.put("versionCode", DeviceInfo.getVersionCode() + "");
        args.put("packageName", App.getInstance().getPackageName());
        args.put("versionName", DeviceInfo.getVersionName());
        args.put("rtimestamp", System.currentTimeMillis() + "");
        return args;
    }

}
