/*
 * Login screen that checks both fields, then sends the name, password and device id through
 * PersonAction.doLogin. On success the returned account, with the typed password added, is written
 * to preferences with auto-login on and set on PersonUtil's static fields, and then the screen
 * closes. On failure the server message is shown and the screen stays.
 */
package com.cyrano.fhfx.person.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.person.api.PersonAction;
import com.cyrano.fhfx.person.info.CountInfo;
import com.cyrano.fhfx.utils.PersonSharedPreferences;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

/**
 * Description: 登录界面
 */
public class LoginAndRegisterActivity extends Activity {

    private EditText edt_user_name;
    private EditText edt_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.txt_title)).setText("登录");
        edt_user_name = (EditText) findViewById(R.id.edt_user_name);
        edt_password = (EditText) findViewById(R.id.edt_password);
    }

    /**
     * The user name is trimmed but the password is taken as typed, so spaces in it count. Each
     * empty field stops with its own toast before any request.
     */
    public void onLogin(View view) {
        String userName = edt_user_name.getText().toString().trim();
        final String password = edt_password.getText().toString();
        if (userName.length() == 0) {
            ViewUtils.showImageToast(this, "请输入用户名", false);
            return;
        }
        if (password.length() == 0) {
            ViewUtils.showImageToast(this, "请输入密码", false);
            return;
        }
        // getDeviceId needs the phone-state permission and can return null on devices without
        // telephony.
        String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        new PersonAction().doLogin(userName, password, imei, 2500, new Callback<CountInfo>() {
            @Override
            public void onSuccess(CountInfo countInfo) {
                // Saved with the password for the auto-login at the next launch.
                countInfo.setPassword(password);
                // Both the preferences and the static PersonUtil fields are updated, so the login
                // holds now and at the next launch; finish runs only after both.
                PersonSharedPreferences psp = new PersonSharedPreferences(LoginAndRegisterActivity.this);
                psp.saveUserInfo(countInfo);
                psp.saveAutoLogin(true);
                PersonUtil.login_state = true;
                PersonUtil.countInfo = countInfo;
                finish();
            }

            @Override
            public void onFailture(int code, String message) {
                ViewUtils.showImageToast(LoginAndRegisterActivity.this, message, false);
            }
        });
    }

    /**
     * Takes a View so it can be bound as a click handler, and acts exactly like the back key.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
