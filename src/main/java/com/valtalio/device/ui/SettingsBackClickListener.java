/*
 * Closes the settings screen when the back control is tapped, by finishing SettingsActivity.
 */
package com.valtalio.device.ui;

import android.view.View;

class SettingsBackClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsBackClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
