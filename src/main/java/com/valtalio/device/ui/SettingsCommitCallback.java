/*
 * Reports the result of a feedback submission from the settings screen as a short toast. Success
 * shows a fixed confirmation, and an error shows the failure text followed by the ApiException's
 * message.
 */
package com.valtalio.device.ui;

import com.valtalio.device.common.ApiException;
import com.valtalio.device.net.HandlerCallback;
import com.valtalio.device.net.ResInfo;
import com.valtalio.device.util.ToastUtil;

class SettingsCommitCallback extends HandlerCallback<ResInfo> {
    final SettingsActivity activity;

    SettingsCommitCallback(SettingsActivity activity, Class cls) {
        super(cls);
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResInfo res) {
        ToastUtil.show(activity, "反馈已提交");
    }

    @Override
    public void onError(ApiException e) {
        ToastUtil.show(activity, "反馈失败: " + e.getMessage());
    }
}
