/*
 * Settings screen. Three switches store the auto-connect, auto-reconnect and auto-minimize flags
 * in the sp_name_app_settings preferences. A row triggers a version check, a text box sends
 * feedback, and one card label also offers an IP-type choice. Switches are set from stored values
 * before their listeners are attached, so restoring state writes nothing back. Network calls go
 * through HttpUtil, with callback classes that receive this activity.
 */
package com.valtalio.device.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtalio.device.net.Api;
import com.valtalio.device.net.HttpUtil;
import com.valtalio.device.net.ResInfo;
import com.valtalio.device.net.VersionInfo;
import com.valtalio.device.util.DeviceInfo;
import com.valtalio.device.util.PrefsUtil;
import com.valtalio.device.util.WindowUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.stip.R;

public class SettingsActivity extends BaseActivity {

    SwitchButton autoMinimizeSwitch;
    SwitchButton autoConnSwitch;
    SwitchButton reconnSwitch;
    TextView versionText;
    boolean hasNewVersion;
    /**
     * Loaded from key_ip_type only for the wuji-rand card label; otherwise it stays empty.
     */
    String ipType = "";
    String pendingText = "";
    TextView newVersionComingText;

    /**
     * Sends the text together with the stored user id; FeedbackClickListener calls this only with
     * non-empty text.
     */
    void submitFeedback(String text) {
        HttpUtil.request(
                Api.getUrlFeedback(PrefsUtil.getString("com.stip", "key_user_id"), text),
                new SettingsCommitCallback(this, ResInfo.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.setStatusBar(getWindow(), false);
        setContentView(R.layout.activity_settings);
        WindowUtil.adjustTopLayout(this, findViewById(R.id.id_layout_top));
        findViewById(R.id.id_back).setOnClickListener(new SettingsBackClickListener(this));
        this.versionText = findViewById(R.id.id_tv_version);
        // The label includes the installed version name from DeviceInfo.
        this.versionText.setText("检查更新(v" + DeviceInfo.getVersionName() + ")");
        this.newVersionComingText = findViewById(R.id.id_new_version_coming);
        this.autoConnSwitch = findViewById(R.id.id_auto_connect);
        this.reconnSwitch = findViewById(R.id.id_sb_reconnect);
        this.autoMinimizeSwitch = findViewById(R.id.id_sb_auto_minimize);
        // Checked states are restored before the listeners below are attached, so loading a stored
        // value does not write it back.
        if (PrefsUtil.getBoolean("sp_name_app_settings", "key_auto_conn")) {
            this.autoConnSwitch.setChecked(true);
        }
        if (PrefsUtil.getBoolean("sp_name_app_settings", "key_auto_reconn")) {
            this.reconnSwitch.setChecked(true);
        }
        if (PrefsUtil.getBoolean("sp_name_app_settings", "key__auto_minimize")) {
            this.autoMinimizeSwitch.setChecked(true);
        }
        this.autoConnSwitch.setOnCheckedChangeListener(new AutoConnCheckListener(this));

        this.autoMinimizeSwitch.setOnCheckedChangeListener(new AutoMinimizeCheckListener(this));

        this.reconnSwitch.setOnCheckedChangeListener(new AutoReconnCheckListener(this));

        findViewById(R.id.id_layout_checkupgrade).setOnClickListener(new CheckUpgradeClickListener(this));

        final EditText feedbackEditText = findViewById(R.id.edit_text_feedback);
        findViewById(R.id.btn_commit_feedback).setOnClickListener(new FeedbackClickListener(this, feedbackEditText));

        String cardLabel = PrefsUtil.getString("com.stip", "key_card_label");

        View iptypeLayout = findViewById(R.id.id_layout_iptype);
        // Only this card label gets the IP-type row; all other labels hide it.
        if ("wuji-rand".equals(cardLabel)) {
            iptypeLayout.setVisibility(View.VISIBLE);
            RadioGroup radioGroup = findViewById(R.id.id_rg_iptype);
            RadioButton randOneButton = findViewById(R.id.id_rb_rand_one);
            RadioButton randTwoButton = findViewById(R.id.id_rb_rand_two);
            this.ipType = PrefsUtil.getString("sp_name_app_settings", "key_ip_type");
            // iptype1 checks the first option and iptype2 the second; any other stored value,
            // blank included, falls back to the first.
            if (this.ipType.equals("iptype1")) {
                randOneButton.setChecked(true);
            } else if (this.ipType.equals("iptype2")) {
                randTwoButton.setChecked(true);
            } else {
                randOneButton.setChecked(true);
            }
            // Attached after the initial check, so restoring the default is not reported as a
            // change.
            radioGroup.setOnCheckedChangeListener(new SettingsIpTypeListener(this));
        } else {
            iptypeLayout.setVisibility(View.GONE);
        }
        if (getIntent() != null) {
            // Set by MainActivity.openSettings; when true the new_view_coming string fills the
            // version notice.
            this.hasNewVersion = getIntent().getBooleanExtra("hasNewVersion", false);
            if (hasNewVersion) {
                String text = getResources().getString(R.string.new_view_coming);
                this.newVersionComingText.setText(text);
            }
        }
    }

    void checkUpgrade() {
        // Requests the version-check URL, with VersionInfo as the result class for
        // SettingsVersionCallback.
        HttpUtil.request(Api.getUrlCheckVersion(), new SettingsVersionCallback(this, VersionInfo.class));
    }
}
