/*
 * Maps the settings screen's IP-type radio group to a stored choice. The id_rb_rand_two button
 * selects iptype2, and any other checked id selects iptype1, including -1 for a cleared group. The
 * choice and its changed flag are saved together by one apply.
 */
package com.valtalio.device.ui;

import android.widget.RadioGroup;

import com.valtalio.device.util.PrefsUtil;
import com.stip.R;

class SettingsIpTypeListener implements RadioGroup.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsIpTypeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.activity.ipType = checkedId == R.id.id_rb_rand_two ? "iptype2" : "iptype1";
        // The changed flag makes MyService.changeIp take a new card; CardCallback clears it.
        PrefsUtil prefs = PrefsUtil.getInstance("sp_name_app_settings");
        prefs.putString("key_ip_type", this.activity.ipType);
        prefs.putBoolean("key_ip_type_changed", true);
        prefs.apply();
    }
}
