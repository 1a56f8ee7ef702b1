/*
 * Holds one person's name, ids, department, avatar, phone numbers and the pinyin forms used for
 * sorting and search. It has plain getters and setters and performs no checks.
 */
package com.rj.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One contact of the address book. It travels in Intent extras, so it is Serializable.
 */
public class PersonMsg implements Serializable {
	/**
	 * Kept fixed so that serialized instances stay readable across rebuilds, as long as the fields
	 * keep compatible types.
	 */
	private static final long serialVersionUID = 1L;
	// 姓名
	private String userName;
	// 警员编号
	private String userNum;
	// 部门编号
	private String depNum;
	// 部门名称
	private String depName;
	// 头像地址
	private String imgUrl;
	// 座机
	private String telephone;
	/**
	 * Up to three mobile numbers; any of them may be left null.
	 */
	private String mobile1;
	private String mobile2;
	private String mobile3;
	// 排序用的拼音，"#"开头的排在最后
	private String sortLetter;
	// 姓名的各种拼音读法
	private List<String> pinyinLetter;
	// 注册名，当前用户信息（MApplication.selfMsg）使用
	private String registerName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNum() {
		return userNum;
	}

	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}

	public String getDepNum() {
		return depNum;
	}

	public void setDepNum(String depNum) {
		this.depNum = depNum;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getMobile3() {
		return mobile3;
	}

	public void setMobile3(String mobile3) {
		this.mobile3 = mobile3;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public List<String> getPinyinLetter() {
		return pinyinLetter;
	}

	/**
	 * Stores the given list itself, not a copy, and the getter hands back that same list, so
	 * changes made by either side show through. For the whole object to serialize, the list passed
	 * here must itself be Serializable, as ArrayList is.
	 */
	public void setPinyinLetter(List<String> pinyinLetter) {
		this.pinyinLetter = pinyinLetter;
	}

	public String getRegisterName() {
		return registerName;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

}
