/*
 * Menu entry types, each pairing a numeric code with its label. getType maps a code back to a
 * constant, and getList exports all of them as text/value objects.
 */
package com.rallerel.microstep.enums;

import com.rallerel.microstep.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出的菜单类型
 */
public enum MenuType {
	ADD_FRIEND(1, "添加好友"),
	PERSONAL_HOME_PAGE(2, "个人主页"),
	TASK(3, "任务"),
	;

	private int value;
	private String text;

	MenuType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}
	public String getText() {
		return text;
	}

	public static MenuType getType(int value) {
		MenuType[] list = MenuType.values();
		if (list != null) {
			for (MenuType type : list) {
				if (type.getValue() == value) {
					return type;
				}
			}
		}
		// Unknown codes fall back to ADD_FRIEND rather than null.
		return MenuType.ADD_FRIEND;
	}


	/**
	 * 获取类型列表
	 * @return
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();
		for (MenuType type : MenuType.values()) {
			// Entries come out in declaration order.
			list.add(new TextValueObj(type.getText(), type.getValue()));
		}
		return list;
	}
}
