/*
 * Holds one article record: titles, author, introduction, images, view, like and comment counts,
 * and its page and project ids, with plain getters and setters. Because the class is Serializable,
 * whole records can be passed as objects. The xUtils annotations on magazine_article_id make it
 * the database key. No method validates or derives anything, so each value is exactly what a
 * setter last stored, or the Java default if none did.
 */
package com.cyrano.fhfx.newspaper.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;
import java.util.List;

public class NewspaperNewestListInfo implements Serializable{
	public static final int TYPE_COUNT = 4;
	/**
	 * Fixed at 1L. Changing it makes instances serialized under the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a String, unlike pdf_page_id, which is an int, so no number parsing happens in this
	 * class.
	 */
	private String pdf_page_num;
	
	@Id
	@NoAutoIncrement
	private int magazine_article_id;
	
	private int style_type_id;
	
	private String title;
	private String vicetitle;
	private String author;
	private int pdf_page_id;
	/**
	 * Stays null until setArticle_image_list is called.
	 */
	private List<NewspaperNewestListImageInfo> article_image_list;
	private int has_audio;
	//子项目id
	private int subitem_id;
	//主项目id
	private int item_id;
	private int resource_id;
	//项目名称
	private String item_name;
	private String item_volume;
	//页面名称
	private String page_name;
	//文章浏览数
	private int view_count;
	//文章点赞数
	private int art_support_count;
	//pdf点赞数
	private int pdf_support_count;
	//文章评论数
	private int comment_count;
	//文章简介
	private String introduction;
	/**
	 * Stored as received; nothing here parses or checks its format.
	 */
	private String pub_date;
	
	/**
	 * Returns the stored list itself, so changes a caller makes to it are visible through this
	 * object.
	 */
	public List<NewspaperNewestListImageInfo> getArticle_image_list() {
		return article_image_list;
	}
	public void setArticle_image_list(
			List<NewspaperNewestListImageInfo> article_image_list) {
		this.article_image_list = article_image_list;
	}
	public String getPub_date() {
		return pub_date;
	}
	public void setPub_date(String pub_date) {
		this.pub_date = pub_date;
	}
	public int getMagazine_article_id() {
		return magazine_article_id;
	}
	/**
	 * Changing this id after a record is saved makes it address a different database row.
	 */
	public void setMagazine_article_id(int magazine_article_id) {
		this.magazine_article_id = magazine_article_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getVicetitle() {
		return vicetitle;
	}
	public void setVicetitle(String vicetitle) {
		this.vicetitle = vicetitle;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPdf_page_num() {
		return pdf_page_num;
	}
	public void setPdf_page_num(String pdf_page_num) {
		this.pdf_page_num = pdf_page_num;
	}

	public int getPdf_page_id() {
		return pdf_page_id;
	}
	public void setPdf_page_id(int pdf_page_id) {
		this.pdf_page_id = pdf_page_id;
	}
	public int getHas_audio() {
		return has_audio;
	}
	public void setHas_audio(int has_audio) {
		this.has_audio = has_audio;
	}
	
	public int getSubitem_id() {
		return subitem_id;
	}
	public void setSubitem_id(int subitem_id) {
		this.subitem_id = subitem_id;
	}

	public int getView_count() {
		return view_count;
	}
	public void setView_count(int view_count) {
		this.view_count = view_count;
	}
	public int getArt_support_count() {
		return art_support_count;
	}
	public void setArt_support_count(int art_support_count) {
		// Setters accept any int, including negative values; no count is checked or kept
		// consistent with any other.
		this.art_support_count = art_support_count;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public int getResource_id() {
		return resource_id;
	}
	public void setResource_id(int resource_id) {
		this.resource_id = resource_id;
	}
	public int getItem_id() {
		return item_id;
	}
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public String getItem_name() {
		return item_name;
	}
	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
	public String getItem_volume() {
		return item_volume;
	}
	public void setItem_volume(String item_volume) {
		this.item_volume = item_volume;
	}
	public int getStyle_type_id() {
		return style_type_id;
	}
	public void setStyle_type_id(int style_type_id) {
		this.style_type_id = style_type_id;
	}
	public String getPage_name() {
		return page_name;
	}
	public void setPage_name(String page_name) {
		this.page_name = page_name;
	}
	public int getPdf_support_count() {
		return pdf_support_count;
	}
	/**
	 * pdf_support_count is kept separately from art_support_count, and nothing in this class
	 * combines or compares the two.
	 */
	public void setPdf_support_count(int pdf_support_count) {
		this.pdf_support_count = pdf_support_count;
	}

}
