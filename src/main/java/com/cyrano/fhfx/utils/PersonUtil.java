/*
 * Holds app-wide mutable state in statics: the login flag, the current CountInfo, config objects
 * and three switch strings. isLogin needs both the flag and a user.
 */
package com.cyrano.fhfx.utils;

import android.content.Context;

import com.cyrano.fhfx.person.info.AppBaseInfo;
import com.cyrano.fhfx.person.info.AppConfigInfo;
import com.cyrano.fhfx.person.info.AppSelfResoureConfigInfo;
import com.cyrano.fhfx.person.info.CountInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前用户与应用配置
 */
public class PersonUtil {
	public static boolean login_state;
	public static CountInfo countInfo;
	// 下载后回到书架
	public static boolean download;
	public static AppBaseInfo appBaseInfo;
	public static AppConfigInfo appConfigInfo;
	public static AppSelfResoureConfigInfo appSelfResourceConfigInfo;
	public static String IS_FEATURE;
	public static String IS_ABOUT;
	public static String IS_FIND;

	public static boolean isLogin() {
		// Clearing either login_state or countInfo counts as logged out for every check built on
		// this.
		return login_state && countInfo != null;
	}

	public static String getCurrentUserId() {
		return isLogin() ? countInfo.getUser_id() : "";
	}

	/**
	 * The context is ignored, so this gives the same result as the no-argument form.
	 */
	public static String getCurrentUserId(Context context) {
		return getCurrentUserId();
	}

	/**
	 * 是否在试用期内 (截止日期 yyyy-MM-dd，当天有效)
	 */
	public static boolean checkProbationPeriodOrNot() {
		if (!isLogin() || countInfo.getProbation_end() == null) {
			return false;
		}
		// Locale.CHINA pins the digits and the pattern, while the device time zone decides the
		// day. Text comparison works because zero-padded yyyy-MM-dd sorts like dates: an end day
		// equal to today gives 0 and still counts as inside the trial.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		return today.compareTo(countInfo.getProbation_end()) <= 0;
	}
}
