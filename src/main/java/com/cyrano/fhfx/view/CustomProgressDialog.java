/*
 * Builds a title-less dialog in code, with a spinner followed by a line of text in one
 * LinearLayout.
 */
package com.cyrano.fhfx.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message) {
		super(context);
		// Must precede setContentView, because requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		// These are raw pixels, not dp.
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		// A null message gives the default loading text.
		text.setText(message == null ? "加载中..." : message);
		layout.addView(text);
		setContentView(layout);
	}
}
