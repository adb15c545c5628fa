/*
 * Confirming the rooted-device dialog saves key_has_rooted, closes the dialog and starts the login
 * task with false. StandIn.signIn sets the same flag beforehand to get past this dialog.
 */
package com.valtalio.device.ui;

import android.view.View;

import com.valtalio.device.util.PrefsUtil;

class RootConfirmListener implements View.OnClickListener {
    final SigninActivity activity;

    RootConfirmListener(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Remembered, so the dialog does not show again.
        PrefsUtil.putBoolean("com.stip", "key_has_rooted", true);
        this.activity.rootDialog.dismiss();
        this.activity.runLoginTask(false);
    }
}
