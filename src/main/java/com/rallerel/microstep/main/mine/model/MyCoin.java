/*
 * Parses one coin-history entry from JSON, converts its time to milliseconds and flags whether the
 * entry belongs to the current day.
 */
package com.rallerel.microstep.main.mine.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MyCoin {

    public int id;
    public long occurred_time;
    public int coin_count;
    public int step_count;
    public boolean isadd;
    public boolean isToday = false;
    public String reason;
    public static MyCoin parse(JSONObject jData) {
        // Today's date is formatted as yyyy-MM-dd in the device's default time zone and compared
        // with daytime as a plain string. If daytime is absent it falls back to today, so the
        // entry counts as today.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String today = df.format(new Date());
        MyCoin model = new MyCoin();

        model.id = jData.optInt("id");
        model.occurred_time = jData.optLong("updatetime") * 1000;
        model.coin_count = jData.optInt("gold");
        //总步数
        model.step_count = jData.optInt("count");
        model.isToday = jData.optString("daytime",today).equals(today);
        // Only a value of exactly 1 marks an addition; a missing field or any other value gives
        // false.
        model.isadd = jData.optInt("isadd",0) == 1;
        model.reason = jData.optString("reason");
        return model;
    }

}
