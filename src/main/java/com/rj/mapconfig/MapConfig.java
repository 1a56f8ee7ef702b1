package com.rj.mapconfig;

/**
 * 地图配置类
 */
public class MapConfig {

	// 地图存储路径
	public static String MAP_SNAPSHOT_DIR = "";
}
