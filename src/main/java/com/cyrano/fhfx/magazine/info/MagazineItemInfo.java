/*
 * One issue of a magazine, parsed from the history list and passed as a Serializable extra.
 * item_id is its given key in magazine_download, so saving it again updates the row. The download
 * service sets load_state to -1 after storing the issue's articles.
 */
package com.cyrano.fhfx.magazine.info;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import java.io.Serializable;

/**
 * 期刊的一期 (magazine_download)，load_state -1 已下载
 */
public class MagazineItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private int item_id;
	private String item_name;
	/**
	 * Used as the cover name in the past-issues grid.
	 */
	private String volume;
	private int class_id;
	private String magazine_id;
	private String cover_image;
	private int load_state;

	public int getItem_id() {
		return item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getVolume() {
		return volume;
	}

	public int getClass_id() {
		return class_id;
	}

	public String getMagazine_id() {
		return magazine_id;
	}

	public String getCover_image() {
		return cover_image;
	}

	public int getLoad_state() {
		return load_state;
	}

	public void setLoad_state(int load_state) {
		this.load_state = load_state;
	}

	/**
	 * Includes only item_id, volume and load_state.
	 */
	@Override
	public String toString() {
		return "MagazineItemInfo [item_id=" + item_id + ", volume=" + volume + ", load_state=" + load_state + "]";
	}

}
