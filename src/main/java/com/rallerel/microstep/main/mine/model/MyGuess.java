/*
 * Parses one guessing record from JSON into team names, stake, gold change and two results, each
 * mapped through ResultType.getType.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.enums.ResultType;

import org.json.JSONObject;

public class MyGuess {
    public int id;
    public String team_m;
    public String team_s;
    public int changeGold;
    public int invest_coin_count;
    public long occurred_time;
    public String team_name;
    /**
     * Both results start as NO_RESULT, so a MyGuess built without parse reports no outcome.
     */
    public ResultType hostTeamResult = ResultType.NO_RESULT;
    public ResultType myGuessResult = ResultType.NO_RESULT;

    public static MyGuess parse(JSONObject jData) {
        MyGuess model = new MyGuess();
        model.id = jData.optInt("id");
        model.team_m = jData.optString("team_m");
        model.team_s = jData.optString("team_s");
        model.occurred_time = jData.optLong("updatetime") * 1000;
        // hostTeamResult is read from the status field and myGuessResult from the result field,
        // independently of each other.
        model.hostTeamResult = ResultType.getType(jData.optInt("status"));
        model.myGuessResult = ResultType.getType(jData.optInt("result"));
        model.invest_coin_count = jData.optInt("gold");
        // changegold defaults to 0 when it is absent.
        model.changeGold = jData.optInt("changegold",0);
        return model;
    }

}
