/*
 * Like result for one page. Its key is page_id, supplied by the app, so a page has at most one
 * row; the count is kept as a string.
 */
package com.cyrano.fhfx.newspaper.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 点赞结果，按版面保存 ("supportNewspaper" + 用户 id)
 */
public class SupportResourceInfo {
	@Id
	@NoAutoIncrement
	private String page_id;
	private String art_support_count;

	public String getPage_id() {
		return page_id;
	}

	public String getArt_support_count() {
		return art_support_count;
	}

}
