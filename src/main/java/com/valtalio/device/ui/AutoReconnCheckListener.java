/*
 * Writes the switch's new checked state under key_auto_reconn in the app settings preferences, the
 * same store the other settings switches use, so it survives restarts.
 */
package com.valtalio.device.ui;

import android.widget.CompoundButton;

import com.valtalio.device.util.PrefsUtil;

class AutoReconnCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    AutoReconnCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsUtil.putBoolean("sp_name_app_settings", "key_auto_reconn", isChecked);
    }
}
