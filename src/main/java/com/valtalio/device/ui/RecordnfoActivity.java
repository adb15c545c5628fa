/*
 * Displays the activity_device_info layout with no behaviour beyond BaseActivity's setup.
 */
package com.valtalio.device.ui;

import android.os.Bundle;

import com.stip.R;

public class RecordnfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
    }
}
