/*
 * Closes the sign-in screen's root dialog on a tap; rootDialog must already hold the dialog when
 * the tap arrives.
 */
package com.valtalio.device.ui;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final SigninActivity activity;

    DismissDialogListener(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.rootDialog.dismiss();
    }
}
