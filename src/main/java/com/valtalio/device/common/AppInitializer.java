/*
 * Catches every uncaught exception in the process: init must first be given the Application, which
 * it keeps as the context, builds the ErrorToastHandler and installs this singleton as the default
 * handler. On a crash it logs the throwable, starts an ErrorExitThread, waits two seconds and
 * kills its own process.
 */
package com.valtalio.device.common;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import com.valtalio.device.util.LogUtil;

/**
 * @function: 全局初始化，未捕获异常时提示并退出
 */
public class AppInitializer implements Thread.UncaughtExceptionHandler {

    private static final AppInitializer INSTANCE = new AppInitializer();

    Context context;
    ErrorToastHandler handler;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.context = application;
        this.handler = new ErrorToastHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Concatenating with the empty string logs the throwable's toString, its class and
        // message, without a null check.
        LogUtil.error("crash", "" + ex);
        new ErrorExitThread(this).start();
        // Leaves the toast time to show before the process ends.
        SystemClock.sleep(2000);
        Process.killProcess(Process.myPid());
    }
}
