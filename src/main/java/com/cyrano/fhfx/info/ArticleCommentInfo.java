/*
 * Read-only holder for one article comment: author name, text and time added, all as strings.
 */
package com.cyrano.fhfx.info;

/**
 * 文章评论
 */
public class ArticleCommentInfo {
	private String user_name;
	private String content;
	private String add_time;

	public String getUser_name() {
		return user_name;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}

}
