/*
 * One industry news list entry, Serializable so it can travel in an Intent or Bundle; only the
 * like count can change after it is built.
 */
package com.cyrano.fhfx.dynamic.bean;

import java.io.Serializable;

/**
 * 行业动态条目；article_type "1" 文章，"2" 问卷
 */
public class DynamicListInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String article_id;
	private String article_type;
	private String title;
	private String pub_date;
	private int art_support_count;

	public String getArticle_id() {
		return article_id;
	}

	public String getArticle_type() {
		return article_type;
	}

	public String getTitle() {
		return title;
	}

	public String getPub_date() {
		return pub_date;
	}

	public int getArt_support_count() {
		return art_support_count;
	}

	/**
	 * Only mutator, so a new like count can be shown without reloading the entry.
	 */
	public void setArt_support_count(int art_support_count) {
		this.art_support_count = art_support_count;
	}

}
