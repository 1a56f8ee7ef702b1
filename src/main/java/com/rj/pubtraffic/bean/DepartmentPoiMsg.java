package com.rj.pubtraffic.bean;

import com.rj.mapbean.PoiBean;
import java.util.ArrayList;
import java.util.List;

/**
 * One department group of the POI preview: its name and its service points.
 */
public class DepartmentPoiMsg {
	private String name;
	/**
	 * Starts as an empty list, so points can be added without a null check; setPoilist may still
	 * replace it with null.
	 */
	private List<PoiBean> poilist = new ArrayList<PoiBean>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PoiBean> getPoilist() {
		return poilist;
	}

	public void setPoilist(List<PoiBean> poilist) {
		this.poilist = poilist;
	}

}
