/*
 * Writes the switch's new checked state under key_auto_conn in the app settings preferences, which
 * MainServiceConnection reads on binding to decide whether to connect automatically.
 */
package com.valtalio.device.ui;

import android.widget.CompoundButton;

import com.valtalio.device.util.PrefsUtil;

class AutoConnCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    AutoConnCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsUtil.putBoolean("sp_name_app_settings", "key_auto_conn", isChecked);
    }
}
