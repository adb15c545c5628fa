/*
 * Shared parent for the app's activities; its onCreate only defers to AppCompatActivity.
 */
package com.valtalio.device.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
