/*
 * Holds two mutable static strings that the rest of the app shares as global settings.
 */
package com.rj.communication.config;

public class CommunicationConfig {
	public static String RJ_WISP_CLIENT = ""; // rj_wisp客户端
	public static String APP_VERSION_INFO = "";// 文件版本信息
}
