/*
 * Parses one task entry: the id, icon URL, titles, type, progress counts, a target value taken
 * from param, and whether the task is still open.
 */
package com.rallerel.microstep.model;

import com.rallerel.microstep.util.Const;

import org.json.JSONObject;

public class TaskModel {
	public String taskId;
	public String icon_url;
	public String title;
	public String subTitle;
	public int type;
	public int current_count;
	public int total_count;
	public int targetVersion;
	public boolean isValid;

	public static TaskModel parse(JSONObject jData) {

		TaskModel model = new TaskModel();

		model.taskId = jData.optString("id");
		model.icon_url = Const.REQUEST_URL + jData.optString("icon");

		// A missing type counts as 1 and so takes the name-plus-step title.
		model.type = jData.optInt("type",1);

		// Type 10 uses the info text as its title. Other types join name and step directly, so
		// "Walk" and "5000" give "Walk5000".
		if (model.type == 10) {
			model.title = jData.optString("info");
		} else {
			model.title = jData.optString("name") + jData.optString("step");
		}

		model.subTitle = jData.optString("title");

		model.current_count = jData.optInt("current_count");
		model.total_count = jData.optInt("count");
		model.targetVersion = jData.optInt("param");
		// The task stays open unless isover is present and nonzero.
		model.isValid =jData.optInt("isover",0) == 0;

		return model;
	}
}
