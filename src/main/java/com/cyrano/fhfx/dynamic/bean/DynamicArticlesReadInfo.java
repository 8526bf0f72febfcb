/*
 * Read-only holder for a news article detail's survey URL.
 */
package com.cyrano.fhfx.dynamic.bean;

/**
 * 行业动态详情 (问卷地址)
 */
public class DynamicArticlesReadInfo {
	private String survey_url;

	public String getSurvey_url() {
		return survey_url;
	}

}
