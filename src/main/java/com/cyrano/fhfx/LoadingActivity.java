/*
 * Starts the app: it fires an app-config request and an optional auto-login, sets up push and the
 * global image loader, then leads to MainActivity. The network callbacks only write static fields
 * on PersonUtil. Nothing waits for them, so MainActivity may open before they finish. On the first
 * run after install, a four-page ViewPager guide is shown instead of the timed jump, and tapping
 * its last page opens MainActivity. On later runs the activity waits 2.5 s and opens MainActivity
 * itself.
 */
package com.cyrano.fhfx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.person.api.PersonAction;
import com.cyrano.fhfx.person.info.AppBaseInfo;
import com.cyrano.fhfx.person.info.AppConfigInfo;
import com.cyrano.fhfx.person.info.AppSelfResoureConfigInfo;
import com.cyrano.fhfx.person.info.CountInfo;
import com.cyrano.fhfx.utils.CacheUtils;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PersonSharedPreferences;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.SettingsSharedPreferences;
import com.cyrano.zgjcb.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class LoadingActivity extends FragmentActivity {


    /**
     * Read from the settings in onCreate and true only on the first launch after install; it picks
     * between the guide pager and the timed jump.
     */
    private boolean isFirst = false;
    private ViewPager show_once;
    /**
     * Built parallel to shows, one ImageView per drawable, and only on the first run; Myadapter
     * reads this array, so it is null on later runs.
     */
    private ImageView[] images;
    private int[] shows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // getAppConfig and autoLogin only start asynchronous requests, so the navigation below
        // runs without waiting for their results.
        getAppConfig();
        initJPush();
        autoLogin();
        // Configures the global ImageLoader singleton here, before any later screen loads images
        // through it.
        initImageLoader();


        SettingsSharedPreferences share = new SettingsSharedPreferences(this);
        isFirst = share.getIsfirst();
        if(isFirst) {//如果是第一次安装,那么显示引导
            // The flag is cleared at once, so the guide appears only once even if the user leaves
            // before reaching its last page.
            share.setIsfirst(false);
            show_once = (ViewPager) findViewById(R.id.show_once);
            show_once.setVisibility(View.VISIBLE);

            shows = new int[]{
                    R.drawable.show1,
                    R.drawable.show2,
                    R.drawable.show3,
                    R.drawable.show4
            };

            images = new ImageView[shows.length];
            for (int i = 0; i < shows.length; i++) {
                images[i] = new ImageView(this);
                images[i].setBackgroundResource(shows[i]);
                // Only the last page gets a click listener; index 3 matches the four drawables
                // above, so changing their number needs this index changed too.
                if (i == 3) {
                    images[3].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                            LoadingActivity.this.finish();
                        }
                    });
                }

            }
            // The adapter is set only after images is filled, because getCount and instantiateItem
            // read that array.
            show_once.setAdapter(new Myadapter());
        }else{
            // On later runs there is no guide, only the fixed delay before MainActivity.
            seekToMainActivityDelay();
        }

    }

    private void initJPush() {
        // 进行jpush的初始化
        JPushInterface.init(getApplicationContext());
        JPushInterface.setDebugMode(true);
    }

    /**
     * 延迟进入主界面
     */
    private void seekToMainActivityDelay() {
        // The Handler is created on the UI thread, so the runnable runs there after 2500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                LoadingActivity.this.finish();
            }
        }, 2500);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {

        final PersonSharedPreferences psp = new PersonSharedPreferences(LoadingActivity.this);
        // Runs only if the flag MainActivity.onDestroy saved says the user was logged in when the
        // app last closed.
        if (psp.getAutoLogin()) {//如果设置了自动登录
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The device ID is sent with the stored credentials in the login request.
            String imei = tm.getDeviceId();
            CountInfo info = psp.getUserInfo();
            // The stored password is kept because it is put back onto the returned CountInfo
            // before saving. The saved user info thus still holds a password for the next
            // auto-login.
            final String password = info.getPassword();
            new PersonAction().doLogin(info.getUserName(), password, imei, 2500, new com.cyrano.fhfx.commen.Callback<CountInfo>(){

                @Override
                public void onSuccess(CountInfo countInfo) {

                    countInfo.setPassword(password);
                    psp.saveUserInfo(countInfo);
                    // These statics mark the session as logged in; MainActivity.onStart reads them
                    // to show the avatar.
                    PersonUtil.login_state = true;
                    PersonUtil.countInfo = countInfo;
                }

                // Failures are ignored, so the stored user info and the auto-login flag stay
                // unchanged.
                @Override
                public void onFailture(int failureType, String info) {

                }
            });
        }
    }

    public void getAppConfig(){
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        RequestParams rp=new RequestParams();
        rp.add("act", "module.app.config.get");
        rp.add("param", ParamsFactory.getAppConfig());

        HttpClient.post("http://api.reader.example/open_api/rest2.php", rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("配置信息", responseString);
                try {
                    JSONObject jo=new JSONObject(responseString);
                    // The response holds a result object whose fields are JSON strings.
                    // status_info is parsed first. The three config objects are stored only when
                    // its status code is 100; otherwise the PersonUtil fields keep their previous
                    // values.
                    StatusInfo statusInfo = gson.fromJson(jo.getJSONObject("result").getString("status_info"), StatusInfo.class);
                    if (statusInfo.getStatus_code() == 100) {
                        PersonUtil.appBaseInfo = gson.fromJson(jo.getJSONObject("result").getString("app_base_info"), AppBaseInfo.class);
                        PersonUtil.appConfigInfo = gson.fromJson(jo.getJSONObject("result").getString("app_config_info"), AppConfigInfo.class);
                        PersonUtil.appSelfResourceConfigInfo = gson.fromJson(jo.getJSONObject("result").getString("app_self_resource_config_info"), AppSelfResoureConfigInfo.class);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged and leaves the config fields unset.
                    e.printStackTrace();
                }

            }

            // A failed request is ignored, leaving the PersonUtil config fields untouched.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    private void initImageLoader() {
        // The memory cache gets an eighth of the maximum heap, e.g. 32 MB of a 256 MB heap. Disk
        // cache size is not capped and uses the directory from CacheUtils.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8))//设置为最大运行内存的1/8
                .diskCache(new UnlimitedDiskCache(new CacheUtils(this).getImageCacheFile())).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Serves the prebuilt ImageViews as guide pages; each page object is its own view.
     */
    class Myadapter extends PagerAdapter {

        //返回引导页的总数
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        //此方法在移除页面的时候会调用
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(images[position % images.length]);
        }

        //此方法在初始化的时候会调用
        /**
         * container：容器，可以添加你要展示的界面
         * position:要展示的主页面的位置
         */
        @Override
        public Object instantiateItem(final View container, int position) {
            // getCount equals images.length, so position is always in range and the modulo leaves
            // it unchanged. addView throws if the view still has a parent; that exception is
            // swallowed and the same view is returned.
            try {
                ((ViewPager) container).addView(images[position % images.length], 0);
            } catch (Exception e) {

            }
            return images[position % images.length];
        }

    }
}
