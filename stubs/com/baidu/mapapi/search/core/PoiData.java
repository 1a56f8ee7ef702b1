// Not an SDK class: the data behind the stand-ins of the Baidu search server (PoiSearch, GeoCoder). Reads
// stubs/baidu/poi.csv (path relative to the working directory; the system property baidu.poi.file names
// another file): one place a line, "name,address,city,latitude,longitude", UTF-8, '#' starts a comment.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiData {
	private PoiData() {
	}

	public static List<PoiInfo> load() {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		String file = System.getProperty("baidu.poi.file", "stubs/baidu/poi.csv");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split(",");
				if (line.startsWith("#") || f.length < 5) {
					continue;
				}
				PoiInfo p = new PoiInfo();
				p.name = f[0].trim();
				p.address = f[1].trim();
				p.city = f[2].trim();
				p.location = new LatLng(Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()));
				list.add(p);
			}
		} catch (IOException e) {
			Log.w("PoiData", "no POI data: " + e);
		}
		return list;
	}

	/** True when the name or the address holds the keyword; a blank keyword matches nothing. */
	public static boolean matches(PoiInfo p, String keyword) {
		return keyword != null && keyword.trim().length() > 0
				&& (p.name.contains(keyword.trim()) || p.address.contains(keyword.trim()));
	}

	/** Compares city names with or without the trailing 市. */
	public static boolean sameCity(String a, String b) {
		return a != null && b != null && a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
	}

	/** Distance in metres on the sphere. */
	public static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** The places within radius metres of centre, nearest first. */
	public static List<PoiInfo> near(final LatLng centre, double radius) {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (PoiInfo p : load()) {
			if (distance(centre, p.location) <= radius) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(centre, a.location), distance(centre, b.location));
			}
		});
		return list;
	}

	/** Answers on the main looper, as the search server's replies arrive. */
	public static void post(Runnable reply) {
		new Handler(Looper.getMainLooper()).post(reply);
	}
}
