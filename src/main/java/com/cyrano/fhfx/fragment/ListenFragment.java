/*
 * Shows the first page of picked audiobooks in a grid and opens the player for a tapped book.
 * onCreateView requests page 1 each time the view is built and hands the returned list to the
 * adapter; a failure shows a toast with the server message.
 */
package com.cyrano.fhfx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyrano.fhfx.bookshelf.adapter.ListenDownloadAdapter;
import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.listen.activity.ListenPlayerActivity;
import com.cyrano.fhfx.listen.api.ListenAction;
import com.cyrano.fhfx.listen.info.ListenItemInfo;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

/**
 * 听书：精选听书，点击打开播放页
 */
public class ListenFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListenDownloadAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listen, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
        // The adapter's picked flag is left at its default false here.
        mAdapter = new ListenDownloadAdapter(getActivity());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);

        // Only page 1 is ever requested here.
        new ListenAction(getActivity()).doGetHotListenList(1, new Callback<ActionResponse<ListenItemInfo>>() {
            @Override
            public void onSuccess(ActionResponse<ListenItemInfo> object) {
                // Replaces the adapter's list, which redraws the grid.
                mAdapter.set(object.getList());
            }

            @Override
            public void onFailture(int code, String message) {
                ViewUtils.showImageToast(getActivity(), message, false);
            }
        });
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped item itself; the player reads it back under the "itemInfo" key.
        startActivity(new Intent(getActivity(), ListenPlayerActivity.class).putExtra("itemInfo", mAdapter.getItem(position)));
    }
}
