/*
 * On click, submits the feedback box text through SettingsActivity.submitFeedback, then empties
 * the box.
 */
package com.valtalio.device.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class FeedbackClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final EditText text;

    FeedbackClickListener(SettingsActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        // An empty box sends nothing, so repeated taps after a submission make no request.
        if (!TextUtils.isEmpty(this.text.getText())) {
            this.activity.submitFeedback(this.text.getText().toString());
            this.text.setText("");
        }
    }
}
