/*
 * Reads device and package facts through App.getInstance(), so the App instance must exist before
 * any call.
 */
package com.valtalio.device.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.valtalio.device.App;

/**
 * @function: 设备与安装包信息
 */
public class DeviceInfo {

    /**
     * The device's ANDROID_ID, or Build.SERIAL where the device has none.
     */
    public static String getSerialNumber() {
        String id = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : Build.SERIAL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    /**
     * The lookup is for the app's own package name; a NameNotFoundException is rethrown unchecked,
     * so getVersionCode and getVersionName never get a null PackageInfo.
     */
    static PackageInfo packageInfo() {
        try {
            return App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
