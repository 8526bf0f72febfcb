/*
 * One subscribe_list entry, built by Gson in PersonAction.listParser; read-only, with item_id
 * numeric while resource_id stays a string.
 */
package com.cyrano.fhfx.person.info;

/**
 * 关注的期刊：resource_id 为期刊 id，item_id 为最新一期
 */
public class AttentionMagazineInfo {
	private String resource_id;
	private String resource_name;
	private int item_id;
	private String cover_image;
	private String volume;

	public String getResource_id() {
		return resource_id;
	}

	public String getResource_name() {
		return resource_name;
	}

	public int getItem_id() {
		return item_id;
	}

	public String getCover_image() {
		return cover_image;
	}

	public String getVolume() {
		return volume;
	}

}
