/*
 * Gson container for a column's list of Columndetail magazines.
 */
package com.cyrano.fhfx.magazine.info;

import java.util.List;

/**
 * 推荐栏目
 */
public class Column_Info {
	private List<Columndetail> columndetail;
}
