/*
 * An article image. It arrives nested in an article's JSON and is saved separately by the download
 * service after that service copies in the article's id.
 */
package com.cyrano.fhfx.magazine.info;

import java.io.Serializable;

/**
 * 期刊文章图片 (magazine_download)
 */
public class MagazineArticleListImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Filled in by the download service from the owning article, not by the server.
	 */
	private int magazine_article_id;
	private String image_url;

	public int getId() {
		return id;
	}

	public int getMagazine_article_id() {
		return magazine_article_id;
	}

	public void setMagazine_article_id(int magazine_article_id) {
		this.magazine_article_id = magazine_article_id;
	}

	public String getImage_url() {
		return image_url;
	}

}
