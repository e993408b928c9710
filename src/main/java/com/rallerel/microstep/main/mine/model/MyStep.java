/*
 * Holds one step-count sample: a record id, the number of steps, when it happened in milliseconds
 * and its day string.
 */
package com.rallerel.microstep.main.mine.model;

import org.json.JSONObject;

public class MyStep {
    /*"id": "12986",
    "count": "50",
    "updatetime": "1430023935",
    "daytime": "2015-04-26"*/
    public int id;
    public int step_count;
    public long occurred_time;
    public String daytime;

    /**
     * The caller supplies occurred_time already in milliseconds; daytime stays null.
     */
    public MyStep(int id, long occurred_time, int step_count) {
        this.id = id;
        this.occurred_time = occurred_time;
        this.step_count = step_count;
    }

    public MyStep() {
    }

    public static MyStep parse(JSONObject jData) {

        MyStep model = new MyStep();

        model.id = jData.optInt("id");
        model.step_count = jData.optInt("count");
        // The server sends seconds, so 1000 seconds becomes 1,000,000 ms.
        model.occurred_time = jData.optLong("updatetime") * 1000;
        model.daytime = jData.optString("daytime");

        return model;
    }

}
