/*
 * Mutable static strings, all empty until other code assigns them at runtime.
 */
package com.rj.rjwidget.config;

public class RjwidgetConfig {

	static public String preUrl="";
	static public String ResourcePath="";
	static public String RJ_WISP_CLIENT="";
	
}
