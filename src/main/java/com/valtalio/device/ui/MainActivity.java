/*
 * Main screen after sign-in. It reads the account, card counts, expiry and current proxy IP from
 * the com.stip preferences and lets the user request or release an IP, open settings or go home.
 * onCreate binds to MyService, and MainServiceConnection stores the service and hands it
 * MainHandler. Service results therefore arrive as messages on the main looper that update the
 * text views. requestIp and logout do nothing until that binding delivers the service. refreshData
 * runs on create and on each new intent, and returns to sign-in when the saved uuid differs from
 * this device's serial number.
 */
package com.valtalio.device.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtalio.device.MyService;
import com.valtalio.device.util.DeviceInfo;
import com.valtalio.device.util.LogUtil;
import com.valtalio.device.util.PrefsUtil;
import com.valtalio.device.util.TimeFormatUtil;
import com.valtalio.device.util.ToastUtil;
import com.valtalio.device.util.WindowUtil;
import com.stip.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Started in onCreate and quit in onDestroy, so its looper lives exactly as long as the
     * activity.
     */
    HandlerThread workerThread;
    Handler workerHandler;
    private View pointView;
    private TextView resultIpText;
    private TextView resultAreaText;
    private TextView optionsText;
    private TextView errorMsgText;
    /**
     * Main-looper handler that the service posts results to; it must exist before bindMyService,
     * because the connection callback hands it to the service.
     */
    MainHandler handler;
    /**
     * Null until MainServiceConnection.onServiceConnected sets it; requestIp and logout return
     * without action while it is null.
     */
    MyService service;
    /**
     * Set from bindService's return value and again by the connection callback;
     * onServiceDisconnected clears it, and unbindMyService checks it.
     */
    boolean bound;
    /**
     * Taken from the current intent's serialno extra on every refreshData; when it is empty the IP
     * line shows as not connected, even if ip_is_working is set.
     */
    String serialNo;
    String cardOrderName;
    String cardOrderPassword;
    String cardLabel;
    /**
     * cardNum is the total and availableCardNum the remaining count, shown as available/total, for
     * example 3/5.
     */
    int cardNum;
    int availableCardNum;
    String cardEndTime;
    private TextView orderNameText;
    private TextView orderNumText;
    private TextView expireTimeText;
    TextView mainTitleText;
    /**
     * Read from the launching intent in onCreate and passed on to SettingsActivity; when true the
     * pointView badge is made visible.
     */
    boolean hasNewVersion;

    /**
     * Reloads account and IP state from the com.stip preferences and the current intent into the
     * fields and views; it needs the views found in onCreate first.
     */
    void refreshData() {
        PrefsUtil prefsUtil = PrefsUtil.getInstance("com.stip");
        String cardLabelName = prefsUtil.getString("key_card_label_name");
        this.cardOrderName = prefsUtil.getString("key_cardorder_name");
        this.cardOrderPassword = prefsUtil.getString("key_cardorder_password");
        this.cardLabel = prefsUtil.getString("key_card_label");
        this.cardNum = prefsUtil.getInt("key_card_num");
        this.availableCardNum = prefsUtil.getInt("key_card_avilable_num");
        this.cardEndTime = prefsUtil.getString("key_card_endtime");
        this.serialNo = getIntent().getStringExtra("serialno");
        this.orderNameText.setText("账号: " + this.cardOrderName);
        this.orderNumText.setText("数量: " + this.availableCardNum + "/" + this.cardNum);
        // The end time is stored as a timestamp string, which TimeFormatUtil renders with this
        // pattern.
        this.expireTimeText.setText("到期时间: " + TimeFormatUtil.formatTimestamp(this.cardEndTime, "yyyy-MM-dd HH:mm:ss"));
        // If getString returns null, the concatenation shows the text null instead of throwing.
        this.mainTitleText.setText("" + cardLabelName);

        // The IP and area are shown only when ip_is_working is set and a serial number is present;
        // otherwise the not-connected text appears and the area line is hidden.
        if (PrefsUtil.getBoolean("com.stip", "ip_is_working") && !TextUtils.isEmpty(this.serialNo)) {
            this.resultIpText.setText("" + PrefsUtil.getString("com.stip", "result_ip"));
            this.resultAreaText.setText("" + PrefsUtil.getString("com.stip", "result_area"));
            this.resultAreaText.setVisibility(View.VISIBLE);
        } else {
            this.resultIpText.setText("未连接");
            this.resultAreaText.setVisibility(View.GONE);
        }
        // Device binding check: when the saved key_uuid differs from this device's serial, saved
        // login data is wiped and sign-in opens. finish() does not stop the caller, so the rest of
        // onCreate still runs afterwards.
        String savedUUID = prefsUtil.getString("key_uuid");
        if (!DeviceInfo.getSerialNumber().equals(savedUUID)) {
            clearLoginInfo();
            startActivity(new Intent(this, SigninActivity.class));
            finish();
        }
    }

    /**
     * Passes hasNewVersion through so SettingsActivity can show its new-version text.
     */
    void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("hasNewVersion", hasNewVersion);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("@@@@@", "onCreate");
        setContentView(R.layout.activity_main);
        WindowUtil.setStatusBar(getWindow(), false);
        workerThread = new HandlerThread("iproxy_thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // Created before bindMyService so the connection callback has a handler to give the
        // service.
        handler = new MainHandler(this);
        this.pointView = findViewById(R.id.id_point);
        this.resultIpText = findViewById(R.id.result_text);
        this.resultAreaText = findViewById(R.id.result_area_text);
        this.optionsText = findViewById(R.id.options_text);
        this.errorMsgText = findViewById(R.id.error_msg);
        this.orderNameText = findViewById(R.id.id_ordername);
        this.orderNumText = findViewById(R.id.id_ordernum);
        this.expireTimeText = findViewById(R.id.id_expire_time);
        WindowUtil.adjustTopLayout(this, findViewById(R.id.id_layout_top));
        mainTitleText = findViewById(R.id.id_main_title);
        // Must follow the findViewById calls above, because refreshData writes into those views.
        refreshData();
        Button btnRequestIp = findViewById(R.id.btn_requestip);
        Button btnLogout = findViewById(R.id.btn_logout);
        btnRequestIp.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        findViewById(R.id.id_back).setOnClickListener(this);
        findViewById(R.id.id_settings).setOnClickListener(this);
        bindMyService();
        if (getIntent() != null) {
            // The badge dot is shown only when the launching intent reports a newer version; the
            // flag defaults to false.
            hasNewVersion = getIntent().getBooleanExtra("hasNewVersion", false);
            if (hasNewVersion) {
                this.pointView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("@@@@@", "onStart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("@@@@@", "onNewIntent");
        // setIntent must come first, because refreshData reads serialno through getIntent();
        // without it the old intent's value would stay.
        setIntent(intent);
        refreshData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the worker looper and releases the binding before the superclass tears the
        // activity down.
        workerThread.quit();
        unbindMyService();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen instead of finishing, so the activity and its service
        // binding stay alive.
        goHome();
    }

    void unbindMyService() {
        // bound is set when bindService succeeds, so this skips unbindService when no binding was
        // made.
        if (this.bound) {
            unbindService(this.serviceConnection);
            this.bound = false;
        }
    }

    /**
     * Asks the service for a new IP with the saved credentials, card label and serial. isReconnect
     * is true for handler-driven reconnects (message 1010) and false for the button.
     */
    void requestIp(boolean isReconnect) {
        if (this.service == null) {
            return;
        }
        this.service.changeIp(this, this.cardOrderName, this.cardOrderPassword, this.cardLabel, this.serialNo,
                isReconnect);
    }

    void bindMyService() {
        // BIND_AUTO_CREATE creates the service if needed; bound records whether the bind call was
        // accepted, before the connection callback runs.
        this.bound = bindService(new Intent(this, MyService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Blanks the user id, card label name, end time and both counts, clears the login flag, then
     * calls apply(). Account name, password, card label and key_uuid are kept, so SigninActivity
     * can still pre-fill them.
     */
    void clearLoginInfo() {
        PrefsUtil prefsUtil = PrefsUtil.getInstance("com.stip");
        prefsUtil.putString("key_user_id", "");
        prefsUtil.putString("key_card_label_name", "");
        prefsUtil.putString("key_card_endtime", "");
        prefsUtil.putInt("key_card_num", 0);
        prefsUtil.putInt("key_card_avilable_num", 0);
        prefsUtil.putBoolean("key_is_login", false);
        prefsUtil.apply();
    }

    /**
     * Only asks the service to release the IP for this serial; the screen is left later through
     * handler messages such as 1008 or 1009.
     */
    void logout() {
        if (this.service != null) {
            this.service.releaseIp(this.serialNo);
        }
    }

    void goHome() {
        // A MAIN intent with the HOME category brings up the launcher, backgrounding this activity
        // without finishing it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Runs on the main looper and holds the activity weakly, so a message arriving after the
     * activity is collected is dropped. msg.obj is a String for the text codes and a Map for 1001.
     */
    @SuppressWarnings("unchecked")
    static class MainHandler extends Handler {

        WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            super(Looper.getMainLooper());

            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity;
            if ((activity = activityRef.get()) == null) {
                return;
            }
            switch (msg.what) {
                // progress info
                case 1002: {
                    activity.optionsText.setText((String) msg.obj);
                    activity.optionsText.setTextColor(Color.parseColor("#e6e4dd"));
                    break;
                }
                // change failed
                case 1011: {
                    activity.optionsText.setText((String) msg.obj);
                    activity.optionsText.setTextColor(Color.parseColor("#ed0533"));
                    break;
                }
                // new IP connected
                case 1001: {
                    // Queues 1006, which runs after this message, so the new IP is shown with
                    // cleared progress and error text.
                    sendEmptyMessage(1006);
                    // The map's ip and area values are shown as text; a missing key shows the text
                    // null.
                    Map<String, String> res = (Map<String, String>) msg.obj;
                    activity.resultIpText.setText("" + res.get("ip"));
                    activity.resultAreaText.setText("" + res.get("area"));
                    activity.resultAreaText.setVisibility(View.VISIBLE);
                    // With auto-minimize on, HomeRunnable goes home 1500 ms later, after the new
                    // IP has been drawn.
                    if (PrefsUtil.getBoolean("sp_name_app_settings", "key__auto_minimize")) {
                        postDelayed(new HomeRunnable(this, activity), 1500L);
                    }
                    break;
                }
                // IP released
                case 1004: {
                    activity.resultIpText.setText("" + msg.obj);
                    activity.resultAreaText.setText("");
                    break;
                }
                // kicked out
                case 1007: {
                    // Clears only the login flag; saved credentials remain for the sign-in screen.
                    PrefsUtil.putBoolean("com.stip", "key_is_login", false);
                    activity.finish();
                    break;
                }
                // reconnect
                case 1010: {
                    activity.requestIp(true);
                    break;
                }
                // clear login data
                case 1008: {
                    activity.clearLoginInfo();
                    activity.finish();
                    break;
                }
                // show error
                case 1005: {
                    activity.errorMsgText.setVisibility(View.VISIBLE);
                    activity.errorMsgText.setText((String) msg.obj);
                    break;
                }
                // clear tips
                case 1006: {
                    activity.optionsText.setText("");
                    activity.errorMsgText.setText("");
                    break;
                }
                // sign out failed
                case 1009: {
                    ToastUtil.show(activity, "退出失败!");
                    break;
                }
                // back to sign in
                case 1012: {
                    activity.startActivity(new Intent(activity, SigninActivity.class));
                    activity.finish();
                    break;
                }
                // show info and reconnect after a delay
                case 1013: {
                    activity.optionsText.setText((String) msg.obj);
                    // Removing first leaves only one reconnect pending: two 1013 messages one
                    // second apart give a single 1010, 3000 ms after the second.
                    removeMessages(1010);
                    sendEmptyMessageDelayed(1010, 3000L);
                    break;
                }
            }
        }
    }

    /**
     * Created with the instance, so bindMyService in onCreate already has a connection to pass.
     */
    private ServiceConnection serviceConnection = new MainServiceConnection(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back: {
                goHome();
                break;
            }
            case R.id.id_settings: {
                openSettings();
                break;
            }
            case R.id.btn_requestip: {
                // The button asks for a fresh IP, not a reconnect.
                requestIp(false);
                break;
            }
            case R.id.btn_logout: {
                logout();
                break;
            }
        }
    }
}
