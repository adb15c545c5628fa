/*
 * Sends asynchronous GET or JSON POST requests through one shared OkHttpClient. The client is
 * created on first use with a 15-second connect timeout and 10-second read and write timeouts.
 * Callbacks such as AsyncCallback or HandlerCallback receive the outcome.
 */
package com.valtalio.device.net;

import com.valtalio.device.util.GsonUtil;
import com.valtalio.device.util.LogUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * @function: okhttp网络请求
 */
public class HttpUtil {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient mOkHttpClient = null;

    //获取OkHttpClient
    static OkHttpClient getHttp() {
        if (mOkHttpClient == null)
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS).build();
        return mOkHttpClient;
    }

    /**
     * 获取时间戳
     *
     * @param code 含有 rtimestamp 参数的字符串
     * @return 时间戳
     */
    static String extractTimestamp(String code) {
        // Expects the URL-encoded query built by Api, where '=' is "%3D". "rtimestamp%3D" is
        // 10+3=13 characters, followed by 13 millisecond digits, so "rtimestamp%3D1234567890123"
        // yields "1234567890123". If the text is absent, indexOf returns -1 and start becomes 12.
        int start = code.indexOf("rtimestamp") + 13;
        int end = start + 13;
        return code.substring(start, end);
    }

    /**
     * okhttp类式post异步请求
     *
     * @param url    请求地址
     * @param params 携带参数
     * @param back   请求回调
     */
    @SuppressWarnings("unused")
    public static void post(String url, Map<String, String> params, Callback back) {
        // The map is serialised as one JSON object, so getArgs becomes {"clitype":"android",...}.
        RequestBody body = RequestBody.create(JSON, GsonUtil.getGson().toJson(params));
        LogUtil.d("HTTP",url);
        Request request = new Request.Builder().url(url).post(body).build();
        getHttp().newCall(request).enqueue(back);
    }

    /**
     * okhttp 异步请求
     *
     * @param url  请求连接
     * @param back 请求回调
     */
    @SuppressWarnings("unused")
    public static void request(String url, Callback back) {
        LogUtil.d("http",url);
        Request request = new Request.Builder().url(url).build();
        getHttp().newCall(request).enqueue(back);
    }
}
