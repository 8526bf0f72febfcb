package com.cyrano.fhfx.person.info;

/**
 * 应用基本信息
 */
public class AppBaseInfo {
	private String app_name;

	public String getApp_name() {
		return app_name;
	}

}
