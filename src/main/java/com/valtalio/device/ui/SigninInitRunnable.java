/*
 * Runs on a worker thread for the sign-in screen. Closing the old proxy comes before initialising
 * on the same thread, so the two never overlap. The result code is then posted to the UI thread,
 * where 0 or 3 starts auto-connect and any other code shows ProxyController's message for it as a
 * prompt.
 */
package com.valtalio.device.ui;

import com.valtalio.device.common.ProxyController;

/**
 * Initialises the kernel off the main thread, then reports back on it.
 */
class SigninInitRunnable implements Runnable {
    final SigninActivity activity;
    final boolean canLogout;

    SigninInitRunnable(SigninActivity activity, boolean canLogout) {
        this.activity = activity;
        this.canLogout = canLogout;
    }

    @Override
    public void run() {
        // After a leftover login the previous proxy is closed, so the kernel can initialise again.
        if (canLogout) {
            ProxyController.closeProxy(activity.getApplicationContext());
        }
        // Final so the Runnable posted below can capture it.
        final String code = ProxyController.initProxy(activity.getApplicationContext());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 3: the kernel is already running, which serves as well as a fresh init.
                if ("0".equals(code) || "3".equals(code)) {
                    activity.startAutoConnect();
                } else {
                    activity.showPrompt(ProxyController.initResultMessage(code));
                }
            }
        });
    }
}
