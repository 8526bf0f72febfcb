/*
 * Shows the activation screen as a ViewPager of activation fragments, with a RadioGroup acting as
 * tabs. initData asks PermissionUtils which activation method is valid. For a single method it
 * hides the tabs and loads one page; otherwise it loads both pages and shows the tabs. Checking a
 * tab moves the pager, and selecting a page checks the matching tab, so the two stay in step.
 */
package com.cyrano.fhfx.person.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrano.fhfx.adapter.RefreshPagerAdapter;
import com.cyrano.fhfx.person.fragment.CDKeyFragment;
import com.cyrano.fhfx.person.fragment.IdentificationFragment;
import com.cyrano.fhfx.utils.PermissionUtils;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 激活界面
 */
public class ActivitionAtivity extends FragmentActivity{

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private RefreshPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activition);
        // The order matters: initView finds the views and creates the adapter, which initEvent
        // then attaches listeners to and initData fills.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id._radio_group);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new RefreshPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }


    private void initEvent() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids map to pages 0 and 1, which is the order in which the default branch of
                // initData adds the code fragment and then the identification fragment.
                switch (checkedId) {
                    case R.id.btn_cdkey:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.btn_identification:
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The page index is used as the RadioGroup child index, so the children must be
            // RadioButtons in page order. Checking one calls the group listener, which sets the
            // pager to the page it is already on.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) (mRadioGroup.getChildAt((position)))).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        List<Fragment> list = new ArrayList<>();
        switch (PermissionUtils.checkValidActivationMethod()){
            case CD_KEY:
                setTitle("激活码激活");
                mRadioGroup.setVisibility(View.GONE);
                list.add(new CDKeyFragment());
                break;
            case IDENTIFICATION:
                setTitle("信息认证激活");
                mRadioGroup.setVisibility(View.GONE);
                list.add(new IdentificationFragment());
                break;
            // Any other method result shows both pages and the tabs.
            default:
                setTitle("激活");
                mRadioGroup.setVisibility(View.VISIBLE);
                list.add(new CDKeyFragment());
                list.add(new IdentificationFragment());
                break;
        }


        mAdapter.set(list);
    }

    /**
     * Writes the title into the layout's txt_title view instead of the window title; without that
     * view the call does nothing.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        if (txt_title != null) {
            txt_title.setText(title);
        }
    }

    public void onBack(View view){
        onBackPressed();
    }
}
