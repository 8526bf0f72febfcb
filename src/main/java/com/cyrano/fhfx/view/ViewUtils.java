/*
 * Wraps Toast.makeText so callers pass a success flag; the toast carries only text and is shown at
 * once.
 */
package com.cyrano.fhfx.view;

import android.content.Context;
import android.widget.Toast;

public class ViewUtils {

	/**
	 * 提示：成功的提示短显示，失败的长显示
	 */
	public static void showImageToast(Context context, String message, boolean success) {
		Toast.makeText(context, message, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
}
