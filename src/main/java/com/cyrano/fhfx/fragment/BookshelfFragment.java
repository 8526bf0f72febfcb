/*
 * Hosts the bookshelf's three download pages in a ViewPager, with a text tab for each. Tapping a
 * tab moves the pager. Selecting a page recolors the tabs, tells the host activity the new page,
 * reports newspaper and magazine pages as empty, and broadcasts "onPaged" with the page number.
 * The host activity must implement both OnPageChangedListener and
 * DownloadBaseFragment.OnChoiceModeChangedListener, or the casts fail on the first page change.
 */
package com.cyrano.fhfx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrano.fhfx.bookshelf.DownloadBaseFragment;
import com.cyrano.fhfx.bookshelf.ListenDownloadFragment;
import com.cyrano.fhfx.bookshelf.MagazineDownloadFragment;
import com.cyrano.fhfx.bookshelf.NewspaperDownloadFragment;
import com.cyrano.zgjcb.R;

/**
 * 书架：报纸、期刊、听书三页
 */
public class BookshelfFragment extends Fragment implements View.OnClickListener {

    public interface OnPageChangedListener {
        void onPageChanged(int current);
    }

    private ViewPager mViewPager;
    private TextView[] tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        // Tab order must match page order, since tab i selects page i.
        tabs = new TextView[]{(TextView) rootView.findViewById(R.id.tab_newspaper),
                (TextView) rootView.findViewById(R.id.tab_magazine), (TextView) rootView.findViewById(R.id.tab_listen)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        mViewPager = (ViewPager) rootView.findViewById(R.id.bookshelf_pager);
        // getItem runs only when the FragmentPagerAdapter has no saved fragment for that position;
        // any position past 1 gets the listen page.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new NewspaperDownloadFragment();
                    case 1:
                        return new MagazineDownloadFragment();
                    default:
                        return new ListenDownloadFragment();
                }
            }

            @Override
            public int getCount() {
                // The page count follows the tab array, so a new tab also needs a case in getItem.
                return tabs.length;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
                ((OnPageChangedListener) getActivity()).onPageChanged(position);
                // 报纸、期刊页不能编辑，隐藏编辑按钮；听书页收到 onPaged 后自己决定
                if (position != 2) {
                    ((DownloadBaseFragment.OnChoiceModeChangedListener) getActivity()).onDataEmpty(position);
                }
                // Sent as a plain broadcast action; receivers read the page from the "current"
                // extra.
                getActivity().sendBroadcast(new Intent("onPaged").putExtra("current", position));
            }
        });
        // onPageSelected does not fire for the initial page, so page 0's tab is colored here.
        showTab(0);
        return rootView;
    }

    private void showTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab gets the highlight color and all others the plain color, both
            // opaque ARGB values.
            tabs[i].setTextColor(i == position ? 0xFFC62828 : 0xFF616161);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                // setCurrentItem on the page already shown fires no selection, so tapping the
                // current tab changes nothing.
                mViewPager.setCurrentItem(i);
            }
        }
    }
}
