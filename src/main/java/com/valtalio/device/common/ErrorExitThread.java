/*
 * Gives a background thread its own Looper and posts message what=1 to the initializer's handler.
 * It then blocks in Looper.loop, so that thread stays alive.
 */
package com.valtalio.device.common;

import android.os.Looper;
import android.os.Message;

class ErrorExitThread extends Thread {
    final AppInitializer initializer;

    ErrorExitThread(AppInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void run() {
        Looper.prepare();
        Message message = new Message();
        message.what = 1;
        initializer.handler.sendMessage(message);
        Looper.loop();
    }
}
