/*
 * Shows the search layout and sets its title text; no search runs here.
 */
package com.cyrano.fhfx.search.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrano.zgjcb.R;

/**
 * Description: 搜索 (界面占位)
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ((TextView) findViewById(R.id.txt_title)).setText("搜索");
    }

    /**
     * A public method taking one View is the shape an XML android:onClick handler needs; it
     * performs the normal back action.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
