/*
 * One magazine entry in a column, passed between activities as a Serializable extra and shown by
 * MagazineAdapter. The ids stay strings as received. MagazineHistoryActivity also builds instances
 * with only name and image set, leaving the ids null.
 */
package com.cyrano.fhfx.magazine.info;

import java.io.Serializable;

/**
 * 栏目中的期刊：item_id 期刊 id，lastest_id 最新一期 id
 */
public class Columndetail implements Serializable {
	/**
	 * Fixed, so that an instance serialized into an Intent reads back as the same class.
	 */
	private static final long serialVersionUID = 1L;
	private String item_id;
	private String item_name;
	private String lastest_id;
	private String lastest_image;
	private String category_id;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getLastest_id() {
		return lastest_id;
	}

	public void setLastest_id(String lastest_id) {
		this.lastest_id = lastest_id;
	}

	public String getLastest_image() {
		return lastest_image;
	}

	public void setLastest_image(String lastest_image) {
		this.lastest_image = lastest_image;
	}

	public String getCategory_id() {
		return category_id;
	}

}
