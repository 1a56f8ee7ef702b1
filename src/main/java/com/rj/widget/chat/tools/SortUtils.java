/*
 * Sorts people and splits them into consecutive groups, either by the first character of the sort
 * letter or by department. sortAndGroup fills missing sort letters from the name's pinyin, sorts
 * the caller's list in place with PinyinComparator or DepComparator, then runs the matching
 * grouping pass. Each grouping pass only merges adjacent entries, so it relies on the list already
 * being ordered by the key it groups on.
 */
package com.rj.widget.chat.tools;

import com.rj.bean.PersonMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 排序相关工具类
 * 
 */
public class SortUtils {
	/**
	 * 根据传入的条件，先将传入的数据进行排序，然后分组处理
	 * 
	 * @param dataList
	 *            要处理的用户对象列表
	 * @param flag
	 *            分组依据(0：按拼音分组 ，其他:按部门分组)
	 * @return 分组后的用户列表
	 */
	public static List<List<PersonMsg>> sortAndGroup(List<PersonMsg> dataList,
			int flag) {
		// A null list skips this loop, but the sort below then throws NullPointerException.
		if (dataList != null) {
			for (PersonMsg user : dataList) {
				if (user.getSortLetter() == null) {
					// Only people without a sort letter get one, taken from the first element of
					// getPingYin's result for the name.
					user.setPinyinLetter(PinyinUtils.getPingYin(user
							.getUserName()));
					user.setSortLetter(PinyinUtils.getPingYin(
							user.getUserName()).get(0));
				}
			}
		}
		List<List<PersonMsg>> groupedDataList = null;
		if (flag == 0) {
			// Sorts the caller's list in place.
			Collections.sort(dataList, new PinyinComparator());
			groupedDataList = groupAsPinyin(dataList);
		} else {
			// Sorting uses department numbers but grouping splits on department names, so each run
			// of equal names in number order becomes one group.
			Collections.sort(dataList, new DepComparator());
			groupedDataList = groupAsDepName(dataList);
		}
		return groupedDataList;
	}

	/**
	 * 将已按拼音排序的数据按照拼音第一个字母进行分组
	 * 
	 * @param dataList
	 * @return
	 */
	public static List<List<PersonMsg>> groupAsPinyin(List<PersonMsg> dataList) {
		List<List<PersonMsg>> groupedDataList = new ArrayList<List<PersonMsg>>();
		// Grouping assumes the input is already sorted by the same key; an empty list gives no
		// groups.
		if (dataList.isEmpty()) {
			return groupedDataList;
		}
		// Keys on the first character, and an empty sort letter throws. Sort letters A, A, B, #
		// give groups [A, A], [B] and [#].
		String tmpFirstChar = dataList.get(0).getSortLetter()
				.substring(0, 1);
		List<PersonMsg> childList = new ArrayList<PersonMsg>();
		for (PersonMsg info : dataList) {
			String firstCha = info.getSortLetter()
					.substring(0, 1);
			if (firstCha.equals(tmpFirstChar)) {
				// 首字母相同,则归为一组
				childList.add(info);
			} else {
				// 首字母不同,则产生新的分组
				groupedDataList.add(childList);
				tmpFirstChar = firstCha;
				childList = new ArrayList<PersonMsg>();
				childList.add(info);
			}
		}
		// The last group is added after the loop, because only a change of key flushes a group.
		groupedDataList.add(childList);
		return groupedDataList;
	}

	/**
	 * 将已按部门排序的数据按照部门名称进行分组
	 * 
	 * @param dataList
	 * @return
	 */
	public static List<List<PersonMsg>> groupAsDepName(List<PersonMsg> dataList) {
		List<List<PersonMsg>> groupedDataList = new ArrayList<List<PersonMsg>>();
		if (dataList.isEmpty()) {
			return groupedDataList;
		}
		String tmpDepName = dataList.get(0).getDepName();
		List<PersonMsg> childList = new ArrayList<PersonMsg>();
		for (PersonMsg info : dataList) {
			String infoDepName = info.getDepName();
			// A null department name throws NullPointerException here.
			if (infoDepName.equals(tmpDepName)) {
				// 数据名称相同,则归为一组
				childList.add(info);
			} else {
				// 数据名称不同,则产生新的分组
				groupedDataList.add(childList);
				tmpDepName = infoDepName;
				childList = new ArrayList<PersonMsg>();
				childList.add(info);
			}
		}
		groupedDataList.add(childList);
		// 对分组后的数据按照姓名拼音首字符排序
		for (List<PersonMsg> dataChildList : groupedDataList) {
			// Each department's members are then re-sorted by sort letter, with "#" entries last.
			Collections.sort(dataChildList, new PinyinComparator());
		}
		return groupedDataList;
	}

}
