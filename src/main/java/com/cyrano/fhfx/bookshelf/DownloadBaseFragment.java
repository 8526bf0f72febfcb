/*
 * Base for the bookshelf download pages: on attach it takes the host activity as both its
 * choice-mode listener and its empty-button listener, so subclasses can call either from their own
 * views once attached.
 */
package com.cyrano.fhfx.bookshelf;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 书架下载页的基类，监听由宿主 Activity 实现
 */
public abstract class DownloadBaseFragment extends Fragment {

    public interface OnChoiceModeChangedListener {
        void onInChoiceMode();

        void onOutOfChoiceMode();

        void onDataEmpty(int current);

        void onDataLoad(int current);
    }

    public interface OnEmptyButtonClickedListener {
        void onButtonClicked(int current);
    }

    protected OnChoiceModeChangedListener onChoiceModeChangedListener;
    protected OnEmptyButtonClickedListener onClickedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException at attach time if the host activity does not
        // implement both interfaces.
        onChoiceModeChangedListener = (OnChoiceModeChangedListener) activity;
        onClickedListener = (OnEmptyButtonClickedListener) activity;
    }
}
