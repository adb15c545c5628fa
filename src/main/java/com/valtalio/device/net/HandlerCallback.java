/*
 * Parses OkHttp responses like AsyncCallback but moves every outcome to the main thread. Each
 * result is packed into a Message with a success or failure code, and UIHandler then calls
 * onSuccess or onError there. A parsed body counts as a success only if its retStatus is 200;
 * otherwise its retMsg and retStatus become the ApiException. Each callback builds its own handler
 * when it is created, so onSuccess and onError may touch UI code.
 */
package com.valtalio.device.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.google.gson.JsonParseException;
import com.valtalio.device.common.ApiException;
import com.valtalio.device.util.GsonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @function: 请求接口
 */
public abstract class HandlerCallback<T extends ResInfo> implements okhttp3.Callback {

    /**
     * 调用失败
     */
    private static final int CALLBACK_FAILED = 2;
    /**
     * 调用成功
     */
    private static final int CALLBACK_SUCCESSFUL = 1;

    /**
     * UIHandler is static and holds this callback, so the callback stays referenced until its
     * queued message has been handled.
     */
    UIHandler<T> handler = new UIHandler<>(this);

    Class<T> clazz;

    public HandlerCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 出现错误
     *
     * @param call Call
     * @param e    IOException
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Message message = Message.obtain();
        message.what = CALLBACK_FAILED;
        // The IOException's message is dropped, so onError sees the default "unknown error" and
        // code -1.
        message.obj = new ApiException();
        handler.sendMessage(message);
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
        Message message = Message.obtain();
        if (body != null && response.isSuccessful()) {
            String responseText = body.string();
            T res;
            try {
                res = GsonUtil.getGson().fromJson(responseText, clazz);
            } catch (JsonParseException e) {
                // JSON errors are routed through onFailure, so they too surface as the generic
                // ApiException.
                onFailure(call, new IOException(e));
                return;
            }
            // A null result, as Gson returns for an empty body, skips the status check and is
            // delivered as a success carrying null.
            if (res != null && res.getRetStatus() != 200) {
                message.what = CALLBACK_FAILED;
                message.obj = new ApiException(res.getRetMsg(), res.getRetStatus());
                handler.sendMessage(message);
            } else {
                message.what = CALLBACK_SUCCESSFUL;
                message.obj = res;
                handler.sendMessage(message);
            }
        } else {
            message.what = CALLBACK_FAILED;
            message.obj = new ApiException(response.message());
            if (body != null) {
                body.close();
            }
            handler.sendMessage(message);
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

    private static class UIHandler<T extends ResInfo> extends Handler {
        private HandlerCallback<T> handlerCallback;

        public UIHandler(HandlerCallback<T> callback) {
            // Bound to the main Looper whichever OkHttp thread posts to it.
            super(Looper.getMainLooper());
            this.handlerCallback = callback;
        }

        @SuppressWarnings(value = {"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case CALLBACK_SUCCESSFUL:
                    handlerCallback.onSuccess((T) msg.obj);
                    break;
                case CALLBACK_FAILED:
                    handlerCallback.onError((ApiException) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
