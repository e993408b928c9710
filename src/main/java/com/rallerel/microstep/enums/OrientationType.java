/*
 * Declares two dropdown opening directions, from the left and from the right.
 */
package com.rallerel.microstep.enums;

/**
 * 滑杆下拉选项框显示的方向
 */
public enum OrientationType {
	FROM_LEFT("从左"),
	FROM_RIGHT("从右"),
	;
	OrientationType(String text) {}
}
