/*
 * Static helpers for unit conversion, network state and two dialogs. showMessageDialog's confirm
 * button routes to the login or the activation screen by actionId.
 */
package com.cyrano.fhfx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cyrano.fhfx.info.VersionInfo;
import com.cyrano.fhfx.person.activity.ActivitionAtivity;
import com.cyrano.fhfx.person.activity.LoginAndRegisterActivity;
import com.cyrano.zgjcb.R;

public class Utils {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give null, which both checks below treat as
		// offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only TYPE_WIFI counts; a connected mobile or other network returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 新版本提示
	 */
	public static void showUpdateDialog(final Context context, final VersionInfo info) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + info.getVersion_num())
				.setMessage(info.getVersion_desc())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW on the download URL hands it to whatever app handles that
						// link.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownload_url())));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * 提示窗口：actionId 1 去登录，2 去激活
	 */
	public static void showMessageDialog(final Context context, String message, String actionText, final int actionId) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// show() must come before the window's setContentView: showing installs the AlertDialog's
		// own layout, which would replace a view set earlier.
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.layout_dialog2);
		((TextView) alertDialog.findViewById(R.id.txt_msg)).setText(message);
		// findViewById finds these views only because the custom layout is already in place.
		TextView btn_ensure = (TextView) alertDialog.findViewById(R.id.btn_ensure);
		btn_ensure.setText(actionText);
		btn_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Any other actionId just closes the dialog.
				switch (actionId) {
					case 1:
						context.startActivity(new Intent(context, LoginAndRegisterActivity.class));
						break;
					case 2:
						context.startActivity(new Intent(context, ActivitionAtivity.class));
						break;
				}
			}
		});
		alertDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
