/*
 * Turns a radio button into an on/off switch whose state is saved under a key in the
 * sp_name_app_settings preferences file. The two-argument constructor uses key_auto_conn, and
 * subclasses pass their own key to the three-argument one.
 */
package com.valtalio.device.ui;

import android.view.View;
import android.widget.RadioButton;

import com.valtalio.device.util.PrefsUtil;

class AutoConnectListener implements View.OnClickListener {
    final SigninActivity activity;
    final RadioButton button;
    final String key;

    AutoConnectListener(SigninActivity activity, RadioButton button) {
        this(activity, button, "key_auto_conn");
    }

    AutoConnectListener(SigninActivity activity, RadioButton button, String key) {
        this.activity = activity;
        this.button = button;
        this.key = key;
    }

    @Override
    public void onClick(View view) {
        // A radio button cannot be cleared by a tap of its own: the "checked" tag holds its state.
        boolean checked = !"checked".equals(button.getTag());
        button.setChecked(checked);
        // A missing tag counts as unchecked, so a button first shown checked must also carry the
        // tag, or its first tap leaves it checked.
        button.setTag(checked ? "checked" : null);
        PrefsUtil.putBoolean("sp_name_app_settings", key, checked);
    }
}
