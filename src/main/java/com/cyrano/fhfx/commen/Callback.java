/*
 * Delivers a request's outcome: a parsed result on success, or a code and message on failure.
 */
package com.cyrano.fhfx.commen;

/**
 * 请求结果回调
 */
public interface Callback<T> {
	void onSuccess(T object);

	void onFailture(int code, String message);
}
