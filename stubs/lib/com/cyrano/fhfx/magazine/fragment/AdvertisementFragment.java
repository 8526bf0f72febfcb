package com.cyrano.fhfx.magazine.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the outside ad service: a plain ad slot. The "which" argument (0 newspaper,
 * 1 magazines, 2 industry news) names the slot the service would fill.
 */
public class AdvertisementFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView banner = new TextView(getActivity());
		banner.setText("广告位");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.GRAY);
		banner.setBackgroundColor(Color.rgb(238, 238, 238));
		banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (60 * getResources().getDisplayMetrics().density)));
		return banner;
	}
}
