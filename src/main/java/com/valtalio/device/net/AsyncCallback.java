/*
 * Parses an OkHttp response body with Gson into the given ResInfo subclass and passes the result
 * to onSuccess. Transport failures, HTTP errors and JSON errors go to onError instead. Both
 * callbacks run on OkHttp's background thread. retStatus is never inspected, so a body that
 * reports a service error still reaches onSuccess.
 */
package com.valtalio.device.net;

import android.support.annotation.NonNull;

import com.google.gson.JsonParseException;
import com.valtalio.device.common.ApiException;
import com.valtalio.device.util.GsonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @function: 异步请求
 */
public abstract class AsyncCallback<T extends ResInfo> implements Callback {

    Class<T> clazz;

    public AsyncCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 出现错误
     *
     * @param call Call
     * @param e    IOException
     */
    @Override
    public void onFailure(Call call, @NonNull IOException e) {
        onError(new ApiException(e.getMessage()));
    }

    /**
     * 请求返回
     *
     * @param call     Call
     * @param response Response
     */
    @SuppressWarnings(value = {"unchecked"})
    @Override
    public void onResponse(Call call, @NonNull Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null && response.isSuccessful()) {
            // string() reads and closes the body, so only the error branch closes it explicitly.
            // An empty body makes Gson return null, which is then passed to onSuccess.
            String responseText = body.string();
            T res;
            try {
                res = GsonUtil.getGson().fromJson(responseText, clazz);
            } catch (JsonParseException e) {
                onError(new ApiException(e.getMessage()));
                return;
            }
            onSuccess(res);
        } else {
            if (body != null) {
                body.close();
            }
            onError(new ApiException(response.message()));
        }
    }

    /**
     * 请求失败抽象接口，需要子类实现
     */
    public abstract void onError(ApiException e);

    /**
     * 请求成功抽象接口，需要子类实现
     */
    public abstract void onSuccess(T res);
}
