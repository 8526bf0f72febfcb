package com.cyrano.fhfx.person.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.zgjcb.R;

/**
 * Description: 个人中心
 */
public class PersonActivity extends Activity {

    private ImageView img_avatar;
    private TextView txt_user_name;
    private View txt_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        ((TextView) findViewById(R.id.txt_title)).setText("个人中心");
        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        txt_user_name = (TextView) findViewById(R.id.txt_user_name);
        txt_login = findViewById(R.id.txt_login);
    }

    /** The header follows a login made from here or from another screen. */
    @Override
    protected void onResume() {
        super.onResume();
        boolean login = PersonUtil.isLogin();
        if (login) {
            MyImageLoader.loadBitmap(PersonUtil.countInfo.getAvatar(), img_avatar, this, R.drawable.avatar_login_default);
            txt_user_name.setText(PersonUtil.countInfo.getUserName());
        } else {
            img_avatar.setImageResource(R.drawable.avatar_default_null);
            txt_user_name.setText("未登录");
        }
        txt_login.setVisibility(login ? View.GONE : View.VISIBLE);
    }

    public void onEntry(View view) {
        switch (view.getId()) {
            case R.id.txt_login:
                startActivity(new Intent(this, LoginAndRegisterActivity.class));
                break;
            case R.id.txt_attention:
                startWithLogin(AttentionActivity.class);
                break;
            case R.id.txt_collection:
                startWithLogin(CollectionArticleActivity.class);
                break;
            case R.id.txt_activation:
                startActivity(new Intent(this, ActivitionAtivity.class));
                break;
            case R.id.txt_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    private void startWithLogin(Class<?> activity) {
        if (PersonUtil.isLogin()) {
            startActivity(new Intent(this, activity));
        } else {
            Utils.showMessageDialog(this, "请先登录", "去登录", 1);
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
