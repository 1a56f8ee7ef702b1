// Stand-in for the Baidu search SDK's CityInfo: a city where a keyword not found in the asked city was found.
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
}
