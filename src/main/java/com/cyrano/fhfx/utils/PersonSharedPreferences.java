/*
 * Stores the auto-login flag and the whole CountInfo as Gson JSON in the private person
 * preferences; apply() makes the writes finish in the background.
 */
package com.cyrano.fhfx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrano.fhfx.person.info.CountInfo;
import com.google.gson.Gson;

/**
 * 保存登录用户，用于自动登录
 */
public class PersonSharedPreferences {
	private SharedPreferences sp;

	public PersonSharedPreferences(Context context) {
		sp = context.getSharedPreferences("person", Context.MODE_PRIVATE);
	}

	public boolean getAutoLogin() {
		return sp.getBoolean("auto_login", false);
	}

	public void saveAutoLogin(boolean autoLogin) {
		sp.edit().putBoolean("auto_login", autoLogin).apply();
	}

	public CountInfo getUserInfo() {
		// A missing entry parses from an empty JSON object, giving a CountInfo with null strings
		// and zero permissions rather than null.
		return new Gson().fromJson(sp.getString("user_info", "{}"), CountInfo.class);
	}

	public void saveUserInfo(CountInfo info) {
		sp.edit().putString("user_info", new Gson().toJson(info)).apply();
	}
}
