/*
 * Writes the switch's new checked state under key__auto_minimize in the app settings preferences,
 * which MainActivity checks after a new IP arrives to decide whether to return home.
 */
package com.valtalio.device.ui;

import android.widget.CompoundButton;

import com.valtalio.device.util.PrefsUtil;

class AutoMinimizeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    AutoMinimizeCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsUtil.putBoolean("sp_name_app_settings", "key__auto_minimize", isChecked);
    }
}
