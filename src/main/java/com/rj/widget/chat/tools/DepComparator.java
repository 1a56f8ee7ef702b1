/*
 * Orders PersonMsg entries by the natural ordering of their department numbers, as used before
 * grouping by department.
 */
package com.rj.widget.chat.tools;

import com.rj.bean.PersonMsg;

import java.util.Comparator;

/**
 * 部门编号比较器
 * 
 */
public class DepComparator implements Comparator<PersonMsg> {

	@Override
	public int compare(PersonMsg lhs, PersonMsg rhs) {
		return lhs.getDepNum().compareTo(rhs.getDepNum());
	}

}
