/*
 * Shows the industry news page by adding a single child list fragment with an empty classid
 * argument. The child is added only on first creation; after recreation the child FragmentManager
 * restores it, and adding again would stack a second copy.
 */
package com.cyrano.fhfx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrano.fhfx.dynamic.DynamicChildFragment;
import com.cyrano.zgjcb.R;

/**
 * 行业动态页：全部分类的动态列表
 */
public class DynamicFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_child_container, container, false);
		if (savedInstanceState == null) {
			DynamicChildFragment child = new DynamicChildFragment();
			Bundle args = new Bundle();
			args.putString("classid", "");
			child.setArguments(args);
			getChildFragmentManager().beginTransaction().add(R.id.child_container, child).commit();
		}
		return view;
	}
}
