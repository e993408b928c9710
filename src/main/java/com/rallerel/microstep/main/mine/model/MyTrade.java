/*
 * Parses one purchase record from JSON: the coins bought, the money paid and the time, with
 * updatetime converted from seconds to milliseconds.
 */
package com.rallerel.microstep.main.mine.model;

import org.json.JSONObject;

public class MyTrade {
    public int id;
    public long occurred_time;
    public double cost_amount;
    public int buy_coin_count;

    public static MyTrade parse(JSONObject jData) {
        MyTrade model = new MyTrade();
        model.id = jData.optInt("id");
        model.occurred_time = jData.optLong("updatetime") * 1000;
        // optDouble yields NaN, not 0, when money is absent.
        model.cost_amount = jData.optDouble("money");
        model.buy_coin_count = jData.optInt("gold");
        return model;
    }

}
