/*
 * Holds one player in a step contest: user id, nickname, avatar URL, step count and an end time.
 */
package com.rallerel.microstep.model;

import com.rallerel.microstep.util.Const;

import org.json.JSONObject;

public class Player {
    public int userId;
    public String name;
    public String portrait_url;
    public int step_count;
    public long endTime;

    public Player() {
    }

    /**
     * portrait_url is stored as given, without the request prefix that parse adds.
     */
    public Player(int userId, String name, String portrait_url, int step_count, long endTime) {
        this.userId = userId;
        this.name = name;
        this.portrait_url = portrait_url;
        this.step_count = step_count;
        this.endTime = endTime;
    }

    /**
     * endTime is not read from the JSON and stays 0 for parsed players.
     */
    public static Player parse(JSONObject jData){
        Player player = new Player();
                //		"userid": "1",
                //		"avatar": "",
                //		"count": "1365",

        player.userId = jData.optInt("userid");
        player.name = jData.optString("nickname");
        player.portrait_url = Const.REQUEST_URL + jData.optString("avatar");
        // count may arrive as a numeric string; optInt converts it, or gives 0 when it cannot.
        player.step_count = jData.optInt("count");

        return player;
    }

}
