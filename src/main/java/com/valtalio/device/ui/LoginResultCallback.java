/*
 * Handles the sign-in reply. On success it stores the credentials, the card order's fields, the
 * device ID and a signed-in flag in the com.stip preferences as one batch, then opens MainActivity
 * with the card serial and the update flag and closes the sign-in screen. On failure the error's
 * message is shown as a prompt.
 */
package com.valtalio.device.ui;

import android.content.Intent;

import com.valtalio.device.common.ApiException;
import com.valtalio.device.net.CardOrder;
import com.valtalio.device.net.HandlerCallback;
import com.valtalio.device.util.DeviceInfo;
import com.valtalio.device.util.PrefsUtil;

class LoginResultCallback extends HandlerCallback<CardOrder> {
    final SigninActivity activity;

    LoginResultCallback(SigninActivity activity, Class cls) {
        super(cls);
        this.activity = activity;
    }

    @Override
    public void onSuccess(CardOrder order) {
        CardOrder.Item item = order.getData();
        // The keys MainActivity, MyService and Api read the order and the session from.
        PrefsUtil prefs = PrefsUtil.getInstance("com.stip");
        prefs.putString("key_cardorder_name", activity.loginName);
        prefs.putString("key_cardorder_password", activity.loginPassword);
        prefs.putString("key_card_label", item.label);
        prefs.putString("key_card_label_name", item.name);
        prefs.putInt("key_card_num", item.num);
        prefs.putInt("key_card_avilable_num", item.numAvailable);
        prefs.putString("key_card_endtime", item.endtime);
        prefs.putString("key_user_id", item.uid);
        // key_uuid holds the device's ANDROID_ID, or Build.SERIAL, not a generated UUID.
        prefs.putString("key_uuid", DeviceInfo.getSerialNumber());
        prefs.putString("key_card_serialno", item.serialno);
        prefs.putBoolean("key_is_login", true);
        // The puts above are buffered in one editor and all take effect here, before MainActivity
        // is started.
        prefs.apply();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("serialno", item.serialno);
        intent.putExtra("hasNewVersion", activity.hasNewVersion);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onError(ApiException e) {
        activity.showPrompt(e.getMessage());
    }
}
