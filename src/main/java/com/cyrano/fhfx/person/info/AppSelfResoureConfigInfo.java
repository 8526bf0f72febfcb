package com.cyrano.fhfx.person.info;

/**
 * 应用自有资源配置
 */
public class AppSelfResoureConfigInfo {
}
