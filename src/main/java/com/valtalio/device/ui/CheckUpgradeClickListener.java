/*
 * Forwards a click on the upgrade row to SettingsActivity.checkUpgrade, which requests the
 * version-check URL with a SettingsVersionCallback.
 */
package com.valtalio.device.ui;

import android.view.View;

class CheckUpgradeClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    CheckUpgradeClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.checkUpgrade();
    }
}
