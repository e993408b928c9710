/*
 * Builds one row from a JSON object using the opt getters, so a missing key gives 0, false or an
 * empty string instead of an exception.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.enums.PKStatus;
import com.rallerel.microstep.util.Const;

import org.json.JSONObject;

/**
 * One row of my PK list (getchallenge). The status is relative to the viewer; the other player is
 * the one named here.
 */
public class MyPK {
    public int id;
    public int cid;
    public int targetId;
    public PKStatus pkStatus;
    public boolean isSponsor;
    public String player_name;
    public String icon_url;
    public long occurred_time;
    public long pk_start_time, pk_end_time;
    public int coin_count;

    /**
     * Times arrive in seconds and are kept in ms; the avatar is joined onto REQUEST_URL.
     */
    public static MyPK parse(JSONObject jData) {
        MyPK model = new MyPK();
        model.id = jData.optInt("id");
        model.cid = jData.optInt("cid");
        model.targetId = jData.optInt("userid");
        model.pkStatus = PKStatus.getType(jData.optInt("status"));
        // Only 1 means sponsor; 0, a missing key or any other number gives false.
        model.isSponsor = jData.optInt("issponsor") == 1;
        model.player_name = jData.optString("nickname");
        // The avatar path is joined even when it is empty, which leaves just REQUEST_URL.
        model.icon_url = Const.REQUEST_URL + jData.optString("avatar");
        // The sign is dropped, so a gold of -20 and one of 20 both become 20.
        model.coin_count = Math.abs(jData.optInt("gold"));
        // optLong keeps the product in long, so multiplying seconds by 1000 cannot overflow int; a
        // missing time stays 0.
        model.occurred_time = jData.optLong("updatetime") * 1000;
        model.pk_start_time = jData.optLong("starttime") * 1000;
        model.pk_end_time = jData.optLong("endtime") * 1000;
        return model;
    }
}
