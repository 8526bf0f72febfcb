/*
 * Personal center hub: a titled screen whose entries each open another screen.
 */
package com.cyrano.fhfx.person.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrano.zgjcb.R;

/**
 * Description: 个人中心
 */
public class PersonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        ((TextView) findViewById(R.id.txt_title)).setText("个人中心");
    }

    /**
     * Shared click handler that maps each entry's view id to the screen it opens; any other id is
     * ignored. The login screen opens without checking whether someone is already logged in.
     */
    public void onEntry(View view) {
        switch (view.getId()) {
            case R.id.txt_login:
                startActivity(new Intent(this, LoginAndRegisterActivity.class));
                break;
            case R.id.txt_attention:
                startActivity(new Intent(this, AttentionActivity.class));
                break;
            case R.id.txt_collection:
                startActivity(new Intent(this, CollectionArticleActivity.class));
                break;
            case R.id.txt_activation:
                startActivity(new Intent(this, ActivitionAtivity.class));
                break;
            case R.id.txt_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    /**
     * Same as the back key; the View parameter lets it serve as a click handler.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
