/*
 * Stores the running Application in a static field during onCreate and passes it to
 * AppInitializer; getInstance returns null until onCreate has run.
 */
package com.valtalio.device;

import android.app.Application;

import com.valtalio.device.common.AppInitializer;

public class App extends Application {

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInitializer.getInstance().init(instance);
    }


}
