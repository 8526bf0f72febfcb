/*
 * Backs a ViewPager with a swappable list of fragments: set replaces the whole list and asks the
 * pager to rebuild, and getItem and getCount always read from whichever list was set last, which
 * is kept as given.
 */
package com.cyrano.fhfx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可更换页面的 Fragment 适配器
 */
public class RefreshPagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments = new ArrayList<Fragment>();

	public RefreshPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void set(List<Fragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
