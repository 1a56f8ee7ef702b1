/*
 * Mutable holder for one button's settings, its dropdown children and the data lists tied to it.
 * It has no logic of its own: each accessor reads or writes one field. List and listener setters
 * keep the caller's object rather than a copy, so later changes through either reference are seen
 * by both.
 */
package com.rj.bean;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public class BtnMsg {
	private final String TAG="BtnMsg";
	private String btnText;
	private int btnID;
	private String url;
	/**
	 * Only stored; attaching it to a view is left to whoever reads it.
	 */
	private View.OnClickListener linstener;
	/**
	 * Both flags start false until set.
	 */
	private boolean isEnable = false;
	private boolean isSelect = false;
	// 用于指定不同的角标显示不同的文字
	private String btnSubText;
	/**
	 * The drawables are only stored; nothing here chooses between touched, normal and disabled
	 * images.
	 */
	private Drawable touchedBg;
	private Drawable normalBg;
	private Drawable disableImg;
	/**
	 * Kept as a plain string that this class does not interpret.
	 */
	private String clickEvent;
	// 接口地址
	private String requestUrl;
	// 点击弹出的下拉框显示的按钮
	private List<BtnMsg> subBtns;
	// 点击弹出的下拉框显示的快捷按钮数据
	private List<HashMap<String, Object>> shortcutBtns;
	// 用于角标的显示
	private String number;
	// 按钮的图标
	private String imgUrl;
	// 存储推送的标签
	private String pushTag  = "";
	// 存储推送使用的别名
	private String pushAlias  = "";
	// 个人中心界面显示的数据列表
	private List<ViewMsg> viewList = null;
	// 个人中心界面侧滑显示的数据列表
	private List<ViewMsg> siderList = null;
	// 注册使用的字段
	private String registerName = null ;
	
	/**
	 * Null until set, like registerName and the ViewMsg lists; pushTag and pushAlias instead start
	 * as empty strings, so their getters return null only if null was set.
	 */
	private String headUploadUrl = null;

	public String getPushTag() {
		return pushTag;
	}

	public void setPushTag(String pushTag) {
		this.pushTag = pushTag;
	}

	public String getPushAlias() {
		return pushAlias;
	}

	public void setPushAlias(String pushAlias) {
		this.pushAlias = pushAlias;
	}

	public String getBtnText() {
		return btnText;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	public int getBtnID() {
		return btnID;
	}

	public void setBtnID(int btnID) {
		this.btnID = btnID;
	}

	public View.OnClickListener getLinstener() {
		return linstener;
	}

	public void setLinstener(View.OnClickListener linstener) {
		this.linstener = linstener;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public Drawable getTouchedBg() {
		return touchedBg;
	}

	public void setTouchedBg(Drawable touchedBg) {
		this.touchedBg = touchedBg;
	}

	public Drawable getNormalBg() {
		return normalBg;
	}

	public void setNormalBg(Drawable normalBg) {
		this.normalBg = normalBg;
	}

	public String getClickEvent() {
		return clickEvent;
	}

	public void setClickEvent(String clickEvent) {
		this.clickEvent = clickEvent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	/**
	 * Returns the stored list itself; null until setSubBtns is called.
	 */
	public List<BtnMsg> getSubBtns() {
		return subBtns;
	}

	public void setSubBtns(List<BtnMsg> subBtns) {
		this.subBtns = subBtns;
	}

	/**
	 * Each map holds untyped values, so callers must cast what they read.
	 */
	public List<HashMap<String, Object>> getShortcutBtns() {
		return shortcutBtns;
	}

	public void setShortcutBtns(List<HashMap<String, Object>> shortcutBtns) {
		this.shortcutBtns = shortcutBtns;
	}

	/**
	 * The badge value is a string, so no numeric range is enforced here.
	 */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getBtnSubText() {
		return btnSubText;
	}

	public void setBtnSubText(String btnSubText) {
		this.btnSubText = btnSubText;
	}

	public Drawable getDisableImg() {
		return disableImg;
	}

	public void setDisableImg(Drawable disableImg) {
		this.disableImg = disableImg;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Null until set, as is the side list below.
	 */
	public List<ViewMsg> getViewList() {
		return viewList;
	}

	public void setViewList(List<ViewMsg> viewList) {
		this.viewList = viewList;
	}

	public List<ViewMsg> getSiderList() {
		return siderList;
	}

	public void setSiderList(List<ViewMsg> siderList) {
		this.siderList = siderList;
	}

	public String getRegisterName() {
		return registerName;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public String getHeadUploadUrl() {
		return headUploadUrl;
	}

	public void setHeadUploadUrl(String headUploadUrl) {
		this.headUploadUrl = headUploadUrl;
	}
	
}
