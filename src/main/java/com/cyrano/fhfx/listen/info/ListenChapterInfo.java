/*
 * One chapter of a listening item, filled by Gson from the chapter list and stored with xUtils
 * DbUtils in listen_download once downloaded. chapter_id is the primary key as given rather than
 * generated, so saving the same chapter again updates its row.
 */
package com.cyrano.fhfx.listen.info;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 听书章节 (listen_download)，download_state 1 已下载，2 已删除
 */
public class ListenChapterInfo {
	@Id
	@NoAutoIncrement
	private int chapter_id;
	private int item_id;
	private String chapter_name;
	private String url;
	/**
	 * Absolute path of the downloaded mp3. MediaService plays it instead of url when the file
	 * still exists.
	 */
	private String file_path;
	/**
	 * The download service sets this to 1 after the file has been fully written.
	 */
	private int download_state;
	private int progress;

	public int getChapter_id() {
		return chapter_id;
	}

	public String getChapter_name() {
		return chapter_name;
	}

	public String getUrl() {
		return url;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public int getDownload_state() {
		return download_state;
	}

	public void setDownload_state(int download_state) {
		this.download_state = download_state;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

}
