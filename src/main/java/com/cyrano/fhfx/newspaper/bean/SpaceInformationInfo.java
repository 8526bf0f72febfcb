/*
 * Newspaper page record that travels in Intents as Serializable and is stored in the
 * newspaper_download database. Its key is page_id, which the app supplies rather than the database
 * generating. item_id groups pages into one issue; the download service uses it to fetch a whole
 * issue and to tag its broadcasts. load_state follows each page's download and is rewritten by the
 * service when a page finishes.
 */
package com.cyrano.fhfx.newspaper.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import java.io.Serializable;

/**
 * 报纸版面 (newspaper_download)，load_state 1 下载中，-1 已下载
 */
public class SpaceInformationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private String page_id;
	/**
	 * The same for every page of one issue.
	 */
	private String item_id;
	private String item_name;
	private String volume;
	private String pub_date;
	private String page_name;
	private String page_number;
	private String cover_img;
	private boolean support;
	private String support_count;
	/**
	 * The download service writes -1 once a page's articles are stored, and 0 after a failure so
	 * the page can be fetched again.
	 */
	private int load_state;

	public String getPage_id() {
		return page_id;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getVolume() {
		return volume;
	}

	public String getPub_date() {
		return pub_date;
	}

	public String getPage_name() {
		return page_name;
	}

	public String getPage_number() {
		return page_number;
	}

	public String getCover_img() {
		return cover_img;
	}

	public boolean isSupport() {
		return support;
	}

	public void setSupport(boolean support) {
		this.support = support;
	}

	public void setSupport_count(String support_count) {
		this.support_count = support_count;
	}

	public int getLoad_state() {
		return load_state;
	}

	public void setLoad_state(int load_state) {
		this.load_state = load_state;
	}

}
