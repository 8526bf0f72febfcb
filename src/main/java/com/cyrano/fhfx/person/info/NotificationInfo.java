/*
 * Holds an id and a read flag; only id has a getter.
 */
package com.cyrano.fhfx.person.info;

/**
 * 推送通知缓存 (notification_cache)，read 0 未读
 */
public class NotificationInfo {
	private int id;
	private int read;

	public int getId() {
		return id;
	}

}
