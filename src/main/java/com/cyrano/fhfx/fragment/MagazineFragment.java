/*
 * Shows the magazine page by adding a MagazineRecommend child once. The add is skipped when state
 * is restored, because the child FragmentManager puts back the saved child and a second add would
 * stack another copy.
 */
package com.cyrano.fhfx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrano.fhfx.magazine.fragment.MagazineRecommend;
import com.cyrano.zgjcb.R;

/**
 * 期刊页：期刊推荐
 */
public class MagazineFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_child_container, container, false);
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction().add(R.id.child_container, new MagazineRecommend()).commit();
		}
		return view;
	}
}
