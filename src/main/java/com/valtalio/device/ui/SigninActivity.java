/*
 * Sign-in screen that pre-fills saved credentials and options, checks root and login state, and
 * can log in automatically after a countdown. onCreate leaves early when the activity is not the
 * task root; otherwise it builds the views and calls checkLoginState. checkLoginState releases a
 * leftover order when the login flag is set, shows the root dialog or starts SigninInitRunnable on
 * a new thread, and starts MyService. CountdownHandler ticks once a second on the confirm button
 * and calls login at zero. login cancels the countdown, checks the fields and posts them to the
 * passport URL with LoginResultCallback.
 */
package com.valtalio.device.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtalio.device.MyService;
import com.valtalio.device.net.Api;
import com.valtalio.device.net.CardOrder;
import com.valtalio.device.net.HttpUtil;
import com.valtalio.device.net.VersionInfo;
import com.valtalio.device.util.DeviceInfo;
import com.valtalio.device.util.LogUtil;
import com.valtalio.device.util.PrefsUtil;
import com.valtalio.device.util.RootUtil;
import com.valtalio.device.util.WindowUtil;
import com.stip.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SigninActivity extends BaseActivity {

    TextView promptMsgText;
    TextView confirmButton;
    Dialog rootDialog;
    String loginName;
    String loginPassword;
    String cardLabel;
    Handler countdownHandler;
    boolean loginPending = false;
    boolean hasNewVersion;

    /**
     * CountdownHandler message codes: countdownTickMsg is 1 and cancelCountdownMsg keeps Java's
     * default 0, so the two never match.
     */
    static int countdownTickMsg = 1;
    static int cancelCountdownMsg;

    static class CountdownHandler extends Handler {
        /**
         * Starting at 3, the button shows 3, 2 and 1 a second apart, and the fourth tick, about 3
         * s after the first, calls login.
         */
        int countdown=3;
        /**
         * Once true, a tick that finds the count at zero no longer calls login.
         */
        boolean cancelled=false;
        WeakReference<SigninActivity> activityRef;

        public CountdownHandler(SigninActivity activity) {
            super(Looper.getMainLooper());

            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is held weakly, so ticks for a collected activity are dropped.
            SigninActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == countdownTickMsg){
                // At zero, login runs and no further tick is posted, which ends the chain.
                if (countdown<=0 && !cancelled){
                    cancelled = true;
                    activity.login();
                    return;
                }
                // Fills the login_auto resource with the current count, then post-decrements it
                // for the next tick.
                activity.confirmButton.setText(String.format(activity.getResources().getString(R.string.login_auto), countdown--));
                // The handler re-posts itself every 1000 ms until login runs or a cancel message
                // removes the pending tick.
                this.sendEmptyMessageDelayed(countdownTickMsg,1000);
            }
            else if (msg.what == cancelCountdownMsg){
                // Both messages share the main looper, so any tick handled earlier has already
                // re-posted, and removeMessages catches that queued tick.
                cancelled = true;
                removeMessages(countdownTickMsg);
            }
        }
    }


    final void login() {
        // Cancelled first, so a running countdown cannot start a second login while this request
        // is out.
        cancelCountdown();
        // A blank name or password stops here with a prompt and sends no request.
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPassword)) {
            showPrompt("登录账号有误");
            return;
        }
        showPrompt("正在登录...");
        // Starts from Api.getArgs() and adds the credentials, a fixed device label, the model, the
        // stored ip type and this device's serial as uuid. That serial is the same one
        // MainActivity compares with key_uuid.
        Map<String, String> map = Api.getArgs();
        map.put("username", loginName);
        map.put("password", loginPassword);
        map.put("devicelabel", "默认");
        map.put("devicemodel", DeviceInfo.getModel());
        map.put("uuid", DeviceInfo.getSerialNumber());
        map.put("iptype", PrefsUtil.getString("sp_name_app_settings", "key_ip_type"));
        HttpUtil.post(Api.URL_CHECK_PASSPORT, map, new LoginResultCallback(this, CardOrder.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("@@@@", "onCreate");
        // When not the task root, the activity finishes before any view or countdown handler
        // exists; cancelCountdown's null check in onDestroy covers this path.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_signin);
        WindowUtil.setStatusBar(getWindow(), false);
        // Created before checkLoginState so any countdown started from it has a handler.
        countdownHandler = new CountdownHandler(this);
        loginName = PrefsUtil.getString("com.stip", "key_cardorder_name");
        loginPassword = PrefsUtil.getString("com.stip", "key_cardorder_password");
        cardLabel = PrefsUtil.getString("com.stip", "key_card_label");
        promptMsgText = findViewById(R.id.id_login_prompt_msg);
        final EditText usernameEditText = findViewById(R.id.et_username);
        // Fields are pre-filled only when a value was saved; otherwise the layout's own content
        // stays.
        if (!TextUtils.isEmpty(this.loginName)) {
            usernameEditText.setText(this.loginName);
        }
        final EditText passwordEditText = findViewById(R.id.et_password);
        if (!TextUtils.isEmpty(this.loginPassword)) {
            passwordEditText.setText(this.loginPassword);
        }
        RadioButton autoConnButton = findViewById(R.id.id_auto_conn);
        RadioButton autoMinimizeButton = findViewById(R.id.id_rb_minimize);
        // Each option button is checked and tagged "checked" only when its stored flag is on; the
        // tag is handed to the button's click listener along with the button.
        if (PrefsUtil.getBoolean("sp_name_app_settings", "key_auto_conn")) {
            autoConnButton.setChecked(true);
            autoConnButton.setTag("checked");
        }
        if (PrefsUtil.getBoolean("sp_name_app_settings", "key__auto_minimize")) {
            autoMinimizeButton.setChecked(true);
            autoMinimizeButton.setTag("checked");
        }
        autoConnButton.setOnClickListener(new AutoConnectListener(this, autoConnButton));
        autoMinimizeButton.setOnClickListener(new AutoMinimizeListener(this, autoMinimizeButton));

        confirmButton = findViewById(R.id.btn_confirm_login);
        confirmButton.setOnClickListener(new LoginClickListener(this, usernameEditText, passwordEditText));
        // Runs last, after every view and listener it may rely on is in place.
        checkLoginState();
    }


    void checkLoginState() {
        LogUtil.d("@@@@", "================init-------------------------");
        PrefsUtil prefsUtil = PrefsUtil.getInstance("com.stip");
        boolean isLogin = prefsUtil.getBoolean("key_is_login");
        // A set login flag means the previous session was not closed; the order is released and
        // the flag cleared, and isLogin is still passed on to runLoginTask.
        if (isLogin) {
            Api.requestReleaseOrder();
            PrefsUtil.putBoolean("com.stip", "key_is_login", false);
        }
        boolean hasRooted = prefsUtil.getBoolean("key_has_rooted");
        // The root dialog appears only when RootUtil detects no root and key_has_rooted is not
        // set; otherwise the init task runs at once.
        if (!RootUtil.isRooted() && !hasRooted) {
            showRootDialog();
        } else {
            runLoginTask(isLogin);
        }
        // The service is started in both branches, even while the root dialog is waiting.
        MyService.start(this);
    }


    void showRootDialog() {
        this.rootDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        // Inflated with no parent because the dialog supplies the window.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_normal, null);
        this.rootDialog.setContentView(view);
        ((TextView) view.findViewById(R.id.dialog_title)).setText("Root检测");
        ((TextView) view.findViewById(R.id.dialog_content)).setText(getResources().getString(R.string.mk_sure_rooted));

        view.findViewById(R.id.dialog_cancel).setOnClickListener(new DismissDialogListener(this));
        view.findViewById(R.id.dialog_ok).setOnClickListener(new RootConfirmListener(this));

        this.rootDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("@@@@", "onStart");
        // The version check runs on every start, not only on creation.
        checkVersion();
    }

    void startAutoConnect() {
        if (PrefsUtil.getBoolean("sp_name_app_settings", "key_auto_conn")) {
            // A single tick message starts the self-reposting chain in CountdownHandler.
            countdownHandler.sendEmptyMessage(countdownTickMsg);
        }
    }

    void runLoginTask(boolean canLogout) {
        // canLogout carries isLogin from checkLoginState; SigninInitRunnable runs on a new thread,
        // not on the main looper.
        new Thread(new SigninInitRunnable(this, canLogout)).start();
    }

    void showPrompt(String text) {
        this.promptMsgText.setVisibility(View.VISIBLE);
        this.promptMsgText.setText(text);
    }

    void checkVersion() {
        // Requests the version-check URL, with VersionInfo as the result class for
        // LoginVersionCallback.
        HttpUtil.request(Api.getUrlCheckVersion(), new LoginVersionCallback(this, VersionInfo.class));
    }

    @Override
    protected void onDestroy() {
        // Pending ticks would otherwise sign in for a screen that is gone.
        cancelCountdown();
        super.onDestroy();
    }

    /**
     * The cancel is delivered as a message on the main looper, where the handler sets cancelled
     * and removes queued ticks; the null check covers an early finish in onCreate.
     */
    void cancelCountdown(){
        if (countdownHandler != null){
            countdownHandler.sendEmptyMessage(cancelCountdownMsg);
        }
    }
}
