/*
 * On message what=1, shows a short "sorry, the program hit an error and will exit" toast using the
 * initializer's context. It is built with Handler's default constructor, so it runs on the Looper
 * of the thread that creates it.
 */
package com.valtalio.device.common;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ErrorToastHandler extends Handler {
    final AppInitializer initializer;

    ErrorToastHandler(AppInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1)
            Toast.makeText(initializer.context, "很抱歉,程序出现异常,即将退出", Toast.LENGTH_SHORT).show();
        super.handleMessage(msg);
    }
}
