/*
 * Three switches kept as raw strings and filled by Gson; nothing here interprets their values.
 */
package com.cyrano.fhfx.person.info;

/**
 * 应用中心开关
 */
public class App_centre_info {
	private String is_feature;
	private String is_about;
	private String is_find;

	public String getIs_feature() {
		return is_feature;
	}

	public String getIs_about() {
		return is_about;
	}

	public String getIs_find() {
		return is_find;
	}

}
