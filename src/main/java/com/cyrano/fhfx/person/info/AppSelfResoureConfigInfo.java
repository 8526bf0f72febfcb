package com.cyrano.fhfx.person.info;

/**
 * 应用自有资源配置
 */
public class AppSelfResoureConfigInfo {
	private String resource_host;

	public String getResource_host() {
		return resource_host;
	}

}
