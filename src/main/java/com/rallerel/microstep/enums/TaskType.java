/*
 * Maps an integer task code to a task-type constant that carries a display label.
 */
package com.rallerel.microstep.enums;

/**
 * 任务类型
 * 
 */
public enum TaskType {

	//"每日任务"
	DAY_TASK(0, "每日任务"), SPECAIL_TASK(1, "特殊任务");

	private int value;
	private String text;

	private TaskType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public static TaskType getType(int value) {
		TaskType[] list = TaskType.values();
		if (list != null) {
			for (TaskType type : list) {
				if (type.getValue() == value) {
					return type;
				}
			}
		}
		// Codes other than 0 or 1 fall back to DAY_TASK instead of failing.
		return TaskType.DAY_TASK;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
