/*
 * Shows the activity_test layout and nothing more; it registers as a preference click listener,
 * but its handler returns false, so it never reports a click as handled.
 */
package com.valtalio.device.test;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;

import com.stip.R;

public class TestActivity extends AppCompatActivity implements Preference.OnPreferenceClickListener {


    public TestActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

}
