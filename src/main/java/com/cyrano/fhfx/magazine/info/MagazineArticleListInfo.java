/*
 * One article of an issue, parsed from JSON and passed to the download service in a Serializable
 * list. The service stores it with magazine_article_id as its given key, so saving again updates
 * the row. The service saves each nested image itself.
 */
package com.cyrano.fhfx.magazine.info;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import java.io.Serializable;
import java.util.List;

/**
 * 期刊文章 (magazine_download)，total_num 为该刊期数
 */
public class MagazineArticleListInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private int magazine_article_id;
	private int item_id;
	private String title;
	private String author;
	private String introduction;
	private String total_num;
	/**
	 * Shown as the support count and replaced through
	 * MagazineArticlesListAdapter.updateSupportCount.
	 */
	private int art_support_count;
	/**
	 * May be null or empty. The adapter then hides the image and the download service skips the
	 * article's images.
	 */
	private List<MagazineArticleListImageInfo> article_image_list;

	public int getMagazine_article_id() {
		return magazine_article_id;
	}

	public int getItem_id() {
		return item_id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getTotal_num() {
		return total_num;
	}

	public int getArt_support_count() {
		return art_support_count;
	}

	public void setArt_support_count(int art_support_count) {
		this.art_support_count = art_support_count;
	}

	public List<MagazineArticleListImageInfo> getArticle_image_list() {
		return article_image_list;
	}

	public void setArticle_image_list(List<MagazineArticleListImageInfo> article_image_list) {
		this.article_image_list = article_image_list;
	}

}
