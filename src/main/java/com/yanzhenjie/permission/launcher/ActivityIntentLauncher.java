/*
 * Sends every IntentLauncher call straight to one held Activity. That Activity starts plain
 * launches and launches that return a result, and it also serves as the launcher's Context.
 */
package com.yanzhenjie.permission.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * <p>Activity implementation.</p>
 */
public class ActivityIntentLauncher implements IntentLauncher {

    /**
     * Kept for the launcher's whole lifetime and used by every method, so a null Activity fails on
     * the first call.
     */
    private Activity activity;

    public ActivityIntentLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
