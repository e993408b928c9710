/*
 * Creates a Task whose only set field is a fixed title; the numeric fields keep their default of
 * 0.
 */
package com.rallerel.microstep.model;

import org.json.JSONObject;

public class Task {
    public int real_step;
    public int step_count;
    public String title;
    public int count_of_success;
    public static Task parse(JSONObject jData) {
        Task task = new Task();
        task.title = "修行目标";
        return task;
    }

}
