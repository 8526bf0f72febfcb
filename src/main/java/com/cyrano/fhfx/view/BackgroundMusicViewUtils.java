/*
 * Inflates a media controller layout once and shows it as a full-width overlay window through the
 * system window manager. The constructor builds the view and window parameters; show adds that
 * view and hide removes it, so each hide should follow a show.
 */
package com.cyrano.fhfx.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyrano.zgjcb.R;

public class BackgroundMusicViewUtils {

    private View view;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager mWindowManager;

    public BackgroundMusicViewUtils(Context context) {
        view = LayoutInflater.from(context).inflate(
                R.layout.fragment_media_contraller, null, false);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is in raw pixels, not density-independent units.
        layoutParams.height = 102;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 设置flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Outside touches still reach this view as ACTION_OUTSIDE events.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    public void showMediaContraller(){
        mWindowManager.addView(view, layoutParams);
    }

    /**
     * Removing a view that is not currently added makes the window manager throw.
     */
    public void hideMediaContraller(){
        mWindowManager.removeView(view);
    }
}
