package com.cyrano.fhfx.person.info;

/**
 * 应用基本信息
 */
public class AppBaseInfo {
}
