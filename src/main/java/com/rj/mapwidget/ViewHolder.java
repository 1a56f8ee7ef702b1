/*
 * Holds three text views for one list row.
 */
package com.rj.mapwidget;

import android.widget.TextView;

class ViewHolder {
	TextView tv_title; // 单位名称
	TextView tv_content; // 地址
	TextView tv_checkBox;
}
