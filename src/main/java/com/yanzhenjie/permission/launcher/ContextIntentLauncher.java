/*
 * Implements IntentLauncher over any Context. Plain starts and the context lookup pass straight
 * through, while starts that expect a result depend on whether the Context is really an Activity.
 */
package com.yanzhenjie.permission.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * <p>Context implementation.</p>
 */
public class ContextIntentLauncher implements IntentLauncher {

    private Context context;

    public ContextIntentLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only an Activity can deliver a result back, so the request code is used only in this
        // case.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Any other Context falls back to a plain start, so the request code is dropped and no
            // result comes back.
            context.startActivity(intent);
        }
    }
}
