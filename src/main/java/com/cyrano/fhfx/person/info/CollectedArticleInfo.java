/*
 * One favorites_list entry built by Gson. Serializable with a fixed UID, so it can be written into
 * an Intent or Bundle. It has no equals override, so list removal matches by identity.
 */
package com.cyrano.fhfx.person.info;

import java.io.Serializable;

/**
 * 收藏的文章；category_id 6 报纸，2 期刊，大于 10 行业动态
 */
public class CollectedArticleInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String article_id;
	private int category_id;
	private String title;
	private String item_name;
	private String add_time;

	public String getArticle_id() {
		return article_id;
	}

	public int getCategory_id() {
		return category_id;
	}

	public String getTitle() {
		return title;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getAdd_time() {
		return add_time;
	}

}
