/*
 * Config filled by Gson. PermissionUtils reads activation_method, and any value other than 1 or 2,
 * unset 0 included, means both methods.
 */
package com.cyrano.fhfx.person.info;

/**
 * 应用配置：期刊免费文章数；激活方式 1 激活码，2 信息认证，其他两种都可
 */
public class AppConfigInfo {
	private int free_magazine_article_num;
	private int activation_method;

	public int getFree_magazine_article_num() {
		return free_magazine_article_num;
	}

	public int getActivation_method() {
		return activation_method;
	}

}
