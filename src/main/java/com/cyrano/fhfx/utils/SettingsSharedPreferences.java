/*
 * Two flags in the private settings preferences, written with apply().
 */
package com.cyrano.fhfx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置：首次启动、2G/3G/4G 下载开关
 */
public class SettingsSharedPreferences {
	private SharedPreferences sp;

	public SettingsSharedPreferences(Context context) {
		sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public boolean getIsfirst() {
		// An absent key reads true, so a fresh install counts as a first start until
		// setIsfirst(false) is called.
		return sp.getBoolean("isfirst", true);
	}

	public void setIsfirst(boolean first) {
		sp.edit().putBoolean("isfirst", first).apply();
	}

	public boolean get2G_3G_4G() {
		// An absent key reads false, so the mobile-network switch starts off.
		return sp.getBoolean("2G_3G_4G", false);
	}

	public void set2G_3G_4G(boolean allowed) {
		sp.edit().putBoolean("2G_3G_4G", allowed).apply();
	}
}
