/*
 * Read-only holder pairing a request's numeric status code with its status message text.
 */
package com.cyrano.fhfx.info;

/**
 * 请求状态 (result.status_info)，100 为成功
 */
public class StatusInfo {
	private int status_code;
	private String status_message;

	public int getStatus_code() {
		return status_code;
	}

	public String getStatus_message() {
		return status_message;
	}

}
