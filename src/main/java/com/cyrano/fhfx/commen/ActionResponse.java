/*
 * Holds one list request's result: the code and message given at construction, plus the item list
 * and paging info set afterwards. code has no getter, so readers see only the message, list and
 * page info.
 */
package com.cyrano.fhfx.commen;

import java.util.List;

/**
 * 列表请求的结果：状态、列表与分页
 */
public class ActionResponse<T> {
	private int code;
	private String message;
	private List<T> list;
	private PageInfo pageInfo;

	public ActionResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
