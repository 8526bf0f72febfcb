package com.cyrano.fhfx.magazine.info;

import java.util.List;

/**
 * 推荐栏目
 */
public class Column_Info {
	private String column_name;
	private List<Columndetail> columndetail;

	public String getColumn_name() {
		return column_name;
	}

	public List<Columndetail> getColumndetail() {
		return columndetail;
	}

}
