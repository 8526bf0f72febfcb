/*
 * Switches the newspaper page between three child fragments chosen by a radio group. Checking a
 * tab builds a fresh child and replaces whatever is in the container, so only one child exists at
 * a time and none keeps its state across tab switches. The newest tab is checked only on first
 * creation, and that check triggers the first replace.
 */
package com.cyrano.fhfx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.cyrano.fhfx.newspaper.NewspagerSpaceFragment;
import com.cyrano.fhfx.newspaper.NewspaperNewestFragment;
import com.cyrano.fhfx.newspaper.NewspaperPageFragment;
import com.cyrano.zgjcb.R;

/**
 * 报纸：最新 / 版面 / 版式 三个标签，每次只放一个子页面
 */
public class NewspaperFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newspaper, container, false);
		RadioGroup tabs = (RadioGroup) view.findViewById(R.id.newspaper_tabs);
		tabs.setOnCheckedChangeListener(this);
		if (savedInstanceState == null) {
			tabs.check(R.id.newspaper_tab_newest);
		}
		return view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment;
		if (checkedId == R.id.newspaper_tab_page) {
			fragment = new NewspaperPageFragment();
		} else if (checkedId == R.id.newspaper_tab_space) {
			fragment = new NewspagerSpaceFragment();
		} else {
			fragment = new NewspaperNewestFragment();
		}
		// replace 保证子页面在子 FragmentManager 中的索引为 0，MainActivity 才能把阅读页结果转给它
		getChildFragmentManager().beginTransaction().replace(R.id.newspaper_container, fragment).commit();
	}
}
