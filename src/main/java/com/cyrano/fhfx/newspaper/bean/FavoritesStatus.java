/*
 * Holds the collect flag as a string; the reading screen treats "1" as collected and anything
 * else, null included, as not.
 */
package com.cyrano.fhfx.newspaper.bean;

/**
 * 收藏状态，"1" 已收藏
 */
public class FavoritesStatus {
	private String favorites_status;

	public String getFavorites_status() {
		return favorites_status;
	}

}
