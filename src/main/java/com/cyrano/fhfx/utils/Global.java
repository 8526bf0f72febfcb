/*
 * Holds one shared string constant used as a module key.
 */
package com.cyrano.fhfx.utils;

public class Global {
	// 应用中心开关
	public static final String MODULE_APP_CENTRE_SHOW = "module.app.centre.show";
}
