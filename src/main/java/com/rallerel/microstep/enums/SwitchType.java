/*
 * Maps an integer switch code to an on or off constant with a display label, and builds a
 * text/value list from every constant in declaration order.
 */
package com.rallerel.microstep.enums;

import com.rallerel.microstep.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum SwitchType {

	//"开", opposite: "关"
	TURN_ON(1, "开"), TURN_OFF(0, "关");

	private int value;
	private String text;

	private SwitchType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public static SwitchType getType(int value) {
		SwitchType[] list = SwitchType.values();
		if (list != null) {
			for (SwitchType type : list) {
				if (type.getValue() == value) {
					return type;
				}
			}
		}
		// Any value other than 1 or 0 falls back to TURN_ON, so an unknown code reads as on.
		return SwitchType.TURN_ON;
	}

	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<TextValueObj>();
		for (SwitchType type : SwitchType.values()) {
			list.add(new TextValueObj(type.getText(), type.getValue()));
		}
		return list;
	}
}
