/*
 * Read-only app version record: version number, description text and download URL, all kept as
 * strings.
 */
package com.cyrano.fhfx.info;

/**
 * 版本信息，由整个应答解析
 */
public class VersionInfo {
	private String version_num;
	private String version_desc;
	private String download_url;

	public String getVersion_num() {
		return version_num;
	}

	public String getVersion_desc() {
		return version_desc;
	}

	public String getDownload_url() {
		return download_url;
	}

}
