/*
 * Gives a second switch the same tap-to-toggle saving, stored under the auto-minimize key in the
 * same preferences file.
 */
package com.valtalio.device.ui;

import android.widget.RadioButton;

/**
 * The auto-connect toggle's behaviour, on the auto-minimize setting.
 */
class AutoMinimizeListener extends AutoConnectListener {

    AutoMinimizeListener(SigninActivity activity, RadioButton button) {
        // Keep the double underscore; MainActivity and SettingsActivity read this exact key.
        super(activity, button, "key__auto_minimize");
    }
}
