/*
 * Insertion-ordered parameter map whose with method puts and returns itself, so calls chain; a
 * repeated key overwrites.
 */
package com.cyrano.fhfx.info.params;

import java.util.LinkedHashMap;

/**
 * 请求参数：Gson 把它写成 {"键":"值",...}，作为 param 发给服务器
 */
public class Param extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public Param with(String key, Object value) {
		put(key, value);
		return this;
	}
}
