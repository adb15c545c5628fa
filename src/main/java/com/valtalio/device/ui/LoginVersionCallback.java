/*
 * Records on the sign-in activity whether the server offers a newer build than the installed one.
 * For example, a server versionCode of 12 against an installed 11 gives true, and a reply without
 * data gives false. A failed check is only logged and leaves hasNewVersion as it was.
 */
package com.valtalio.device.ui;

import com.valtalio.device.common.ApiException;
import com.valtalio.device.net.HandlerCallback;
import com.valtalio.device.net.VersionInfo;
import com.valtalio.device.util.DeviceInfo;
import com.valtalio.device.util.LogUtil;

class LoginVersionCallback extends HandlerCallback<VersionInfo> {
    final SigninActivity activity;

    LoginVersionCallback(SigninActivity activity, Class cls) {
        super(cls);
        this.activity = activity;
    }

    @Override
    public void onSuccess(VersionInfo info) {
        // Sign-in hands this on to MainActivity as "hasNewVersion".
        activity.hasNewVersion = info.getData() != null && info.getData().versionCode > DeviceInfo.getVersionCode();
    }

    @Override
    public void onError(ApiException e) {
        LogUtil.error("@@@@", "checkversion " + e);
    }
}
