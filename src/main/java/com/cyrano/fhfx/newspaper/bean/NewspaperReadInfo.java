/*
 * Article detail for the reading screen: content is HTML shown through Html.fromHtml, and
 * art_support_count replaces the count carried in from the list.
 */
package com.cyrano.fhfx.newspaper.bean;

/**
 * 文章详情
 */
public class NewspaperReadInfo {
	private String title;
	private String author;
	private String pub_date;
	private String content;
	private int art_support_count;

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getPub_date() {
		return pub_date;
	}

	public String getContent() {
		return content;
	}

	public int getArt_support_count() {
		return art_support_count;
	}

}
