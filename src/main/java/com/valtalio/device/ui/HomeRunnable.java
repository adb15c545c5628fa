/*
 * Sends the user to the launcher by calling MainActivity.goHome; MainHandler posts it 1500 ms
 * after a new IP arrives when auto-minimize is on.
 */
package com.valtalio.device.ui;

class HomeRunnable implements Runnable {
    final MainActivity.MainHandler handler;
    final MainActivity activity;

    HomeRunnable(MainActivity.MainHandler handler, MainActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.goHome();
    }
}
