/*
 * Holds one bottom-tab entry of the home menu as parsed from menu JSON, with bean accessors for
 * its fields and public fields for state filled in after parsing. initMenuType works out the
 * menuType field from the type string first and then from the key. It must run after type and key
 * are set; until then menuType stays null.
 */
package com.melvenix.android.ui.homemain.menu.data;

import android.text.TextUtils;

import com.melvenix.android.ui.homemain.menu.MenuType;

import java.io.Serializable;

public class TabMenuItem implements Serializable {

	private String appId;
	private String key;
	private String name;
	private String nameEn;
	private boolean preload;
	private String iconNormal;
	private String iconFocus;
	/**
	 * Meant to hold one of the ICON_STYLE constants below; nothing here checks the value.
	 */
	private int iconStyle;
	private String type;

	public static final int ICON_STYLE_NORMAL = 0x0001;
	public static final int ICON_STYLE_LARGE = 0x0002;
	
	public String getAppId() {
		return appId;
	}

	public String getIconFocus() {
		return iconFocus;
	}

	public String getIconNormal() {
		return iconNormal;
	}

	public int getIconStyle() {
		return iconStyle;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getNameEn() {
		return nameEn;
	}

	public String getType() {
		return type;
	}

	/**
	 * 初始化 menu tab 的类型
	 */
	public void initMenuType() {
		// Order matters: the type string is checked before the key, so an item with type "custom"
		// or "module" becomes CUSTOM or MODULE whatever its key is. A type of "system", or any
		// other value, falls through to key matching. If no static key matches, menuType is left
		// unchanged, which is null for a freshly parsed item. TextUtils.equals treats two nulls as
		// equal, so a null key matches a MenuType whose static key is null.
		if (TextUtils.equals(MENU_TYPE_CUSTOM, type))
			menuType = MenuType.CUSTOM;
		else if (TextUtils.equals(MENU_TYPE_MODULE, type))
			menuType = MenuType.MODULE;
		else if (TextUtils.equals(key, MenuType.MESSAGE.getStaticKey()))
			menuType = MenuType.MESSAGE;
		else if (TextUtils.equals(key, MenuType.WORKBENCH.getStaticKey()))
			menuType = MenuType.WORKBENCH;
		else if (TextUtils.equals(key, MenuType.APPLICATION.getStaticKey()))
			menuType = MenuType.APPLICATION;
		else if (TextUtils.equals(key, MenuType.CONTACTS.getStaticKey()))
			menuType = MenuType.CONTACTS;
		else if (TextUtils.equals(key, MenuType.FEED.getStaticKey()))
			menuType = MenuType.FEED;
		else if (TextUtils.equals(key, MenuType.ME.getStaticKey()))
			menuType = MenuType.ME;
		else if (TextUtils.equals(key, MenuType.KNOWLEDGE.getStaticKey()))
			menuType = MenuType.KNOWLEDGE;
		else if (TextUtils.equals(key, MenuType.SCHEDULE.getStaticKey()))
			menuType = MenuType.SCHEDULE;
		else if (TextUtils.equals(key, MenuType.WORKFLOW.getStaticKey()))
			menuType = MenuType.WORKFLOW;
		else if (TextUtils.equals(key, MenuType.ECOSYSTEM.getStaticKey()))
			menuType = MenuType.ECOSYSTEM;
		else if (TextUtils.equals(key,MenuType.CLOUDDISK.getStaticKey()))
			menuType = MenuType.CLOUDDISK;
	}

	public boolean isPreload() {
		return preload;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setIconFocus(String iconFocus) {
		this.iconFocus = iconFocus;
	}

	public void setIconNormal(String iconNormal) {
		this.iconNormal = iconNormal;
	}

	public void setIconStyle(int iconStyle) {
		this.iconStyle = iconStyle;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public void setPreload(boolean preload) {
		this.preload = preload;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * These public fields are not bean properties: initMenuType fills menuType, and callers set
	 * selected and unReadCount.
	 */
	public MenuType menuType;//自定义
	public boolean selected;// 自定义
	public long unReadCount;

	/**
	 * Values of the type field; initMenuType checks only custom and module, so system items are
	 * resolved by their key.
	 */
	public static final String MENU_TYPE_CUSTOM = "custom";
	public static final String MENU_TYPE_MODULE = "module";
	public static final String MENU_TYPE_SYSTEM = "system";
}
