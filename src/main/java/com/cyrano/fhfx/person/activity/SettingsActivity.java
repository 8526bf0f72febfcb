/*
 * Settings screen with one checkbox for allowing downloads on mobile networks, read from and
 * written straight to SettingsSharedPreferences.
 */
package com.cyrano.fhfx.person.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyrano.fhfx.utils.SettingsSharedPreferences;
import com.cyrano.zgjcb.R;

/**
 * Description: 设置 (允许 2G/3G/4G 网络下载)
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(R.id.txt_title)).setText("设置");
        final SettingsSharedPreferences settings = new SettingsSharedPreferences(this);
        CheckBox cb_mobile_download = (CheckBox) findViewById(R.id.cb_mobile_download);
        // The saved value is applied before the listener is attached, so this first setChecked
        // writes nothing back.
        cb_mobile_download.setChecked(settings.get2G_3G_4G());
        cb_mobile_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle; there is no separate save step.
                settings.set2G_3G_4G(isChecked);
            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
