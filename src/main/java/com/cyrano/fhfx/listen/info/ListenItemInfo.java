/*
 * A listening item as returned by the hot list. It is Serializable so it can travel as an Intent
 * extra to the download service, which stores it in listen_download keyed by its given item_id.
 */
package com.cyrano.fhfx.listen.info;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import java.io.Serializable;

/**
 * 听书条目 (listen_download)，downdload 1 有下载
 */
public class ListenItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private int item_id;
	private String item_name;
	private String cover_image;
	/**
	 * Set to 1 by the download service as soon as any chapter of this item finishes downloading.
	 */
	private int downdload;

	public int getItem_id() {
		return item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getCover_image() {
		return cover_image;
	}

	public int getDowndload() {
		return downdload;
	}

	public void setDowndload(int downdload) {
		this.downdload = downdload;
	}

}
