/*
 * As AppTest checks, a launcher built on an activity keeps the request code, while one built on an
 * Application starts the intent plainly.
 */
package com.yanzhenjie.permission.launcher;

import android.content.Context;
import android.content.Intent;

/**
 * <p>Starts intents from an activity or any other context.</p>
 */
public interface IntentLauncher {

    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
