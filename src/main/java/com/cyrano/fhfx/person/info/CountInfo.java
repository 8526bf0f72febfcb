/*
 * The logged-in user as Gson maps it from user_info. It is kept in PersonUtil.countInfo and stored
 * whole by PersonSharedPreferences. PermissionUtils treats only 1 in a permission field as
 * granted, and PersonUtil compares probation_end as text. password is the one settable field.
 */
package com.cyrano.fhfx.person.info;

/**
 * 登录用户：账号、头像与阅读权限 (1 = 有权限)，试用期截止日期 yyyy-MM-dd
 */
public class CountInfo {
	private String user_id;
	private String userName;
	private String password;
	private String avatar;
	private int newspaper_permission;
	private int old_newspaper_permission;
	private int magazine_permission;
	private String probation_end;

	public String getUser_id() {
		return user_id;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getNewspaper_permission() {
		return newspaper_permission;
	}

	public int getOld_newspaper_permission() {
		return old_newspaper_permission;
	}

	public int getMagazine_permission() {
		return magazine_permission;
	}

	public String getProbation_end() {
		return probation_end;
	}

}
