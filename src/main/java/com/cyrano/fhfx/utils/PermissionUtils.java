/*
 * Reads the shared PersonUtil state to pick the allowed activation methods and to answer three
 * reading-permission checks.
 */
package com.cyrano.fhfx.utils;

/**
 * 阅读权限与激活方式
 */
public class PermissionUtils {

	public enum ActivationMethod {
		CD_KEY, IDENTIFICATION, BOTH
	}

	public static ActivationMethod checkValidActivationMethod() {
		// A missing config becomes 0 and falls to BOTH; activation_method 3 also gives BOTH.
		int method = PersonUtil.appConfigInfo == null ? 0 : PersonUtil.appConfigInfo.getActivation_method();
		switch (method) {
			case 1:
				return ActivationMethod.CD_KEY;
			case 2:
				return ActivationMethod.IDENTIFICATION;
			default:
				return ActivationMethod.BOTH;
		}
	}

	public static boolean checkMagazinePermission() {
		// isLogin() runs first and guarantees countInfo is non-null before the getter. Only the
		// value 1 grants access, so 0 or 2 both deny.
		return PersonUtil.isLogin() && PersonUtil.countInfo.getMagazine_permission() == 1;
	}

	public static boolean checkLatestNewspaperPermission() {
		return PersonUtil.isLogin() && PersonUtil.countInfo.getNewspaper_permission() == 1;
	}

	public static boolean checkOldNewspaperPermission() {
		return PersonUtil.isLogin() && PersonUtil.countInfo.getOld_newspaper_permission() == 1;
	}
}
