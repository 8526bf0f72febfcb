/*
 * Serializable image record for a newspaper article; magazine_article_id ties it to its article.
 * The list adapter shows only the first image_url, and the download service stores these with new
 * articles.
 */
package com.cyrano.fhfx.newspaper.bean;

import java.io.Serializable;

/**
 * 报纸文章图片 (newspaper_download)
 */
public class NewspaperNewestListImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int magazine_article_id;
	private String image_url;

	public int getId() {
		return id;
	}

	public int getMagazine_article_id() {
		return magazine_article_id;
	}

	public String getImage_url() {
		return image_url;
	}

}
