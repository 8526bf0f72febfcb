package com.cyrano.fhfx.person.info;

/**
 * 推送通知缓存 (notification_cache)，read 0 未读
 */
public class NotificationInfo {
	private int id;
	private String title;
	private int read;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

}
