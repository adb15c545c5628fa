package com.valtalio.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.stip.R;
import com.valtalio.device.StandIn;
import com.valtalio.device.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        StandIn.SERVICE.hashCode();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.stip", 0);
    }

    @Test
    public void signInStoresTheOrderAndOpensMain() {
        Intent main = StandIn.signIn("demo", "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(prefs.getString("key_card_serialno", null), main.getStringExtra("serialno"));
        assertEquals("demo", prefs.getString("key_cardorder_name", null));
        assertEquals("static", prefs.getString("key_card_label", null));
        assertEquals(2, prefs.getInt("key_card_num", 0));
        assertEquals(DeviceInfo.getSerialNumber(), prefs.getString("key_uuid", null));
        assertTrue(prefs.getBoolean("key_is_login", false));
    }

    @Test
    public void emptyOrRefusedSignInShowsWhy() {
        prefs.edit().putBoolean("key_has_rooted", true).commit();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        TextView prompt = signin.findViewById(R.id.id_login_prompt_msg);
        ((EditText) signin.findViewById(R.id.et_username)).setText("demo");
        signin.findViewById(R.id.btn_confirm_login).performClick();
        assertEquals("登录账号有误", prompt.getText().toString());

        ((EditText) signin.findViewById(R.id.et_password)).setText("wrong");
        signin.findViewById(R.id.btn_confirm_login).performClick();
        StandIn.waitFor("refusal", () -> prompt.getText().toString().equals("账号或密码错误"));
        assertFalse(signin.isFinishing());
    }
}
