/*
 * Builds a MyAbuse record from one JSON object and picks whose name and portrait to show by the
 * outcome. On success they are the current user's from Global; otherwise they are the other
 * player's from the JSON, with the avatar path prefixed by REQUEST_URL.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.util.Const;

import org.json.JSONObject;

public class MyAbuse {
    public int id;
    public boolean success;
    public String player_name;
    public String icon_url;
    public long occurred_time;
    public String coin_count;

    public static MyAbuse parse(JSONObject jData,Global global) {

        MyAbuse model = new MyAbuse();
        model.id = jData.optInt("id");
        model.success = ResultType.getType(jData.optInt("result")) == ResultType.SUCCESS;
        // The sign prefix follows the same outcome: a gold value of 30 gives "+30" on success and
        // "-30" otherwise.
        if (model.success){
            model.player_name = global.getUserName();
            model.icon_url = global.getUserPortrait();
            model.coin_count = "+" + jData.optInt("gold");
        }else {
            model.player_name = jData.optString("nickname");
            model.icon_url = Const.REQUEST_URL + jData.optString("avatar");
            model.coin_count = "-" + jData.optInt("gold");
        }
        // updatetime is in seconds, and multiplying by 1000 gives milliseconds, so 1500000000
        // becomes 1500000000000.
        model.occurred_time = jData.optLong("updatetime") * 1000;
        return model;
    }
}
