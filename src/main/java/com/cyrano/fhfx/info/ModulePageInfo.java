/*
 * Read-only holder of the current and total page numbers for a module list response.
 */
package com.cyrano.fhfx.info;

/**
 * 模块分页信息 (result.page_info)
 */
public class ModulePageInfo {
	private int current_page_num;
	private int total_page_num;

	public int getCurrent_page_num() {
		return current_page_num;
	}

	public int getTotal_page_num() {
		return total_page_num;
	}

}
