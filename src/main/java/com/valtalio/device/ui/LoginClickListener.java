/*
 * Copies the typed name and password into the sign-in activity before starting its login, because
 * LoginResultCallback later saves them from those activity fields.
 */
package com.valtalio.device.ui;

import android.view.View;
import android.widget.EditText;

class LoginClickListener implements View.OnClickListener {
    final SigninActivity activity;
    final EditText nameText;
    final EditText passwordText;

    LoginClickListener(SigninActivity activity, EditText nameText, EditText passwordText) {
        this.activity = activity;
        this.nameText = nameText;
        this.passwordText = passwordText;
    }

    @Override
    public void onClick(View view) {
        this.activity.loginName = this.nameText.getText().toString();
        this.activity.loginPassword = this.passwordText.getText().toString();
        this.activity.login();
    }
}
