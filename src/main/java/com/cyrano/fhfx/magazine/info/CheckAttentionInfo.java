/*
 * Holds the subscription status as received. It is a string, so compare it with "1" rather than a
 * number.
 */
package com.cyrano.fhfx.magazine.info;

/**
 * 关注状态，"1" 已关注
 */
public class CheckAttentionInfo {
	private String resource_subscribe_status;

	public String getResource_subscribe_status() {
		return resource_subscribe_status;
	}

}
